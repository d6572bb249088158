/*
 * Shows the account settings screen, wiring the password, phone-binding and account-deletion rows
 * to screens opened through UIHelper, and shows the WeChat nickname. The phone and deletion rows
 * are built in afterViewAttach and rebuilt on every onResume, so their labels and click targets
 * are re-read from UserCenter each time the screen returns to the front. Both UserCenter lookups
 * are unwrapped with `!!`, so a missing user or user info throws instead of leaving rows blank.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.utils.UIHelper

class AccountManageActivity : BaseViewActivity() {

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        initBindPhoneView()
        initDeleteAccountView()
        findViewById<FrameLayout>(R.id.fl_change_pwd).setOnClickListener {
            UIHelper.gotoModifyPwdActivity(this)
        }
        val userInfo = UserCenter.getUserInfo()
        // The nickname is set only once here and is not refreshed in onResume, unlike the phone
        // and deletion rows.
        findViewById<TextView>(R.id.tv_wechat_name).text = userInfo!!.wxNickname
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("账号管理")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private fun initBindPhoneView() {
        val user = UserCenter.getUser()
        // Only a mobileStatus of 0 leads to the first bind step; any other value opens the bind
        // detail screen instead.
        if (user!!.mobileStatus == 0) {
            findViewById<TextView>(R.id.tv_phone_state).text = "未绑定"
            findViewById<FrameLayout>(R.id.fl_phone_num).setOnClickListener {
                UIHelper.gotoBindPhoneFirstActivity(this, false)
            }
        } else {
            findViewById<TextView>(R.id.tv_phone_state).text = "更改绑定"
            findViewById<FrameLayout>(R.id.fl_phone_num).setOnClickListener {
                UIHelper.gotoBindPhoneDetailActivity(this)
            }
        }
    }

    private fun initDeleteAccountView() {
        val userInfo = UserCenter.getUserInfo()
        // Only logoutStatus 0 counts as pending; every other value, including unexpected ones,
        // lets the user start a new request.
        if (userInfo!!.logoutStatus == 0) {
            findViewById<TextView>(R.id.tv_delete_account).text = "申请审核中"
            // A deletion request is already pending, so clicks do nothing
            findViewById<FrameLayout>(R.id.fl_delete_account).setOnClickListener { }
        } else {
            findViewById<TextView>(R.id.tv_delete_account).text = "立即申请"
            findViewById<FrameLayout>(R.id.fl_delete_account).setOnClickListener {
                UIHelper.gotoDeleteAccountActivity(this)
            }
        }
    }

    /**
     * Calling the init methods again replaces the earlier listeners rather than adding more,
     * because setOnClickListener keeps a single listener per view.
     */
    override fun onResume() {
        super.onResume()
        initBindPhoneView()
        initDeleteAccountView()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_account_manager
    }

}
