/*
 * Opens the topic detail screen for one plate on click, passing the activity's circleInfo, which
 * must be non-null.
 */
package com.welmeto.app.ui.activity

import android.view.View
import com.pelvovel.repository.bean.circle.PlateB
import com.welmeto.app.utils.UIHelper

internal class CircleDetailTopicClickListener(
    private val item: PlateB,
    private val activity: CircleDetailActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        UIHelper.gotoTopicDetailActivity(activity, activity.circleInfo!!, item)
    }

}
