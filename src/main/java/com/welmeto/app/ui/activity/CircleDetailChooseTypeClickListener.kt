/*
 * Forwards a click on one list-type tab to changeChooseListType, passing the stored index and the
 * triple's third TextView.
 */
package com.welmeto.app.ui.activity

import android.view.View
import android.widget.TextView

internal class CircleDetailChooseTypeClickListener(
    private val index: Int,
    private val item: Triple<CircleHomePlateType, TextView, TextView>,
    private val activity: CircleDetailActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.changeChooseListType(index, item.third)
    }


}
