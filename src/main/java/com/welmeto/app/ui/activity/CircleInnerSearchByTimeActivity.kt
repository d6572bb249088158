/*
 * Lets the user choose a date range and two optional filters, then opens the result screen for the
 * circle passed in through the intent. Both date labels start at today's date in "yyyy/MM/dd"
 * form. Each date row opens a picker seeded from its label's current text, and the picker writes
 * its choice back to that label. The search button checks that the start date is not after the end
 * date before moving on.
 */
package com.welmeto.app.ui.activity

import android.app.DatePickerDialog
import android.os.Bundle
import android.widget.TextView
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.ktx.textStr
import com.pelvovel.universalib.ktx.toastFail
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.activity_circle_inner_search_by_time.*
import java.util.Calendar

class CircleInnerSearchByTimeActivity : BaseViewActivity() {
    override fun getLayoutResID(): Int {
        return R.layout.activity_circle_inner_search_by_time
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()

        val cld = Calendar.getInstance()
        val curYear = cld.get(Calendar.YEAR)
        val curMonth = cld.get(Calendar.MONTH)
        val curDay = cld.get(Calendar.DAY_OF_MONTH)

        // Month and day are zero-padded to two digits, so each label always splits on "/" into
        // three numeric parts, which both the picker and the date check depend on.
        tv_start_time.text = "$curYear/%02d/%02d".format(curMonth + 1, curDay)
        tv_end_time.text = "$curYear/%02d/%02d".format(curMonth + 1, curDay)

        // The selected state works as the filter flag and is later sent as 1 or 0.
        tv_only_master.setOnClickListener { tv_only_master.isSelected = !tv_only_master.isSelected }

        tv_only_essence.setOnClickListener { tv_only_essence.isSelected = !tv_only_essence.isSelected }

        ll_start_time.setOnClickListener {
            showDatePicker(tv_start_time)
        }

        ll_end_time.setOnClickListener {
            showDatePicker(tv_end_time)
        }

        tv_invite.setOnClickListener {
            search()
        }
    }

    private fun search() {
        val startTime = tv_start_time.textStr
        val endTime = tv_end_time.textStr
        if (startTime.isEmpty()) {
            toastFail(this, "请选择开始时间")
            return
        }
        if (endTime.isEmpty()) {
            toastFail(this, "请选择截止时间")
            return
        }

        // The date check compares year, then month, then day; the first field that differs decides
        // the result. For example, if the years match and the start month is 5 while the end month
        // is 3, the start date is rejected. Equal dates pass.
        val startTimes = startTime.split("/")
        val endTimes = endTime.split("/")
        for (i in startTimes.indices) {
            if (startTimes[i].toInt() > endTimes[i].toInt()) {
                toastFail(this, "开始时间不能大于截止时间")
                return
            } else if (startTimes[i].toInt() < endTimes[i].toInt()) {
                break
            }
        }

        // Assumes the launching screen put a CircleInfoB under "circleInfo"; only its gid is
        // passed on.
        val info = intent.getSerializableExtra("circleInfo") as CircleInfoB

        UIHelper.gotoCircleInnerSearchByTimeResultActivity(this, info.gid, startTime, endTime, if (tv_only_master.isSelected) 1 else 0, if (tv_only_essence.isSelected) 1 else 0)
    }

    private fun showDatePicker(tv: TextView) {
        val da = tv.textStr.split("/")
        // DatePickerDialog months are zero-based, so the label's month is lowered by one when
        // seeding the picker and raised by one when the picked value is written back.
        DatePickerDialog(this, { _, year, month, day -> tv.text = "$year/%02d/%02d".format(month + 1, day) }, da[0].toInt(), da[1].toInt() - 1, da[2].toInt()).show()
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.colorBackground)
        ToolBarManager.with(currentActivity, contentView)
                .setTitle("按日期搜索")
                .setBackground(R.color.colorBackground)
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }
}
