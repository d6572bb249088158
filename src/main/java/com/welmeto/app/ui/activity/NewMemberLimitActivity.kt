/*
 * Edits a circle's new-member read limit. A switch turns the limit on or off, and when it is on, a
 * day count between 7 and 100 is entered. The CircleInfoB passed in the intent under "circleInfo"
 * seeds the form and supplies gid. Submitting validates with checkInput, then sends gid, status
 * and optionally days to settingNewMemberLimit. On success it updates that same CircleInfoB,
 * broadcasts it in a RefreshCircleInfoEventB and closes.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.textStr
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshCircleInfoEventB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import kotlinx.android.synthetic.main.activity_new_member_limit.*

class NewMemberLimitActivity : BaseViewActivity() {
    override fun getLayoutResID(): Int = R.layout.activity_new_member_limit

    // Copied from circleInfo and sent with every request.
    private var gid = 0
    private lateinit var circleInfo: CircleInfoB
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolbar()
        // circleInfo must be assigned here before submit runs, because the success callback writes
        // back into it.
        circleInfo = intent.getSerializableExtra("circleInfo") as CircleInfoB
        gid = circleInfo.gid
        // A null limit counts as off. The switch state is set before its listener is attached, so
        // initial visibility is handled separately below.
        switchbtn_limit.isChecked = (circleInfo.newMemberReadLimit ?: 0) == 1
        switchbtn_limit.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                ll_extra_content.visible()
            } else {
                ll_extra_content.gone()
            }
        }
        if ((circleInfo.newMemberReadLimit ?: 0) == 1) {
            ll_extra_content.visible()
            // The stored day count is shown only when the limit is already on.
            edt_days.setText(circleInfo.newMemberReadLimitDays)
        } else {
            ll_extra_content.gone()
        }
        btn_submit.setOnClickListener {
            submit()
        }
    }

    private fun submit() {
        if (!checkInput()) {
            return
        }
        // The server receives status 1 for on and 0 for off.
        val isCheck = if (switchbtn_limit.isChecked) 1 else 0
        val limitDays = edt_days.textStr
        val helper = RequestBodyHelper()
            .addRaw("gid", gid)
            .addRaw("status", isCheck)
        // Days are sent only when the limit is on, as the raw text, e.g. "30". Turning the limit
        // off sends just gid and status.
        if (isCheck != 0) {
            helper.addRaw("days", limitDays)
        }
        val body = helper.builder()
        RepositoryFactory.remote().circle()
            .settingNewMemberLimit(body)
            .subscribe(object : OnRequestObserver<String>(btn_submit) {
                override fun onSucceed(result: String?): Boolean {
                    toast(this@NewMemberLimitActivity, "新成员阅读限制修改成功")
                    // The local copy changes only after the server accepts the request. Turning
                    // the limit off leaves the old day value in place.
                    circleInfo.newMemberReadLimit = if (isCheck != 0) 1 else 0
                    if (isCheck != 0) {
                        circleInfo.newMemberReadLimitDays = limitDays
                    }
                    // Other screens holding this circle can update from the broadcast object
                    // without refetching.
                    EventBusPro.post(
                        RefreshCircleInfoEventB(circleInfo)
                    )
                    finish()
                    return true
                }
            })
    }

    // Validation applies only when the switch is on; off always passes. For example, "5" and "101"
    // are rejected, "7" and "100" pass, and empty text or "abc" fails parsing.
    private fun checkInput(): Boolean {
        if (switchbtn_limit.isChecked) {
            val dayLimit = try {
                edt_days.textStr.toInt()
            } catch (eNumber: NumberFormatException) {
                toast(this, "限制天数输入异常")
                return false
            }
            if (dayLimit < 7 || dayLimit > 100) {
                toast(this, "限制天数应为7~100之间")
                return false
            }
        }
        return true
    }

    private fun initToolbar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(
            currentActivity,
            contentView
        ).setBackground(R.color.white)
            .setTitle("新成员阅读限制")
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }
}
