/*
 * Opens a PlateMenuDialog for the activity's circle that lists only plates whose isCustom is 0,
 * with the view pager's current page marked. Picking an entry switches the activity to that index.
 */
package com.welmeto.app.ui.activity

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.pelvovel.repository.bean.circle.PlateB
import com.welmeto.app.R
import com.welmeto.app.ui.dialog.PlateMenuDialog

internal class CircleDetailPlateMenuClickListener(private val activity: CircleDetailActivity, private val plates: ArrayList<PlateB>) : View.OnClickListener {

    override fun onClick(v: View) {
        // circleInfo must already be loaded, since the non-null assertion throws otherwise; the
        // index the dialog returns is used directly into listTypeList.
        PlateMenuDialog(activity.circleInfo!!,
            plates.filter { it.isCustom == 0 },
            activity.findViewById<ViewPager>(R.id.view_pager).currentItem
        ) { plate, index ->
            activity.changeChooseListType(index, activity.listTypeList[index].third)
        }.show(activity)
    }

}
