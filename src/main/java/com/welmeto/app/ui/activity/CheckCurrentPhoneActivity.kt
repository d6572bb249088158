package com.welmeto.app.ui.activity

import android.os.Bundle
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.gadget.SMSCountDownTimer
import com.pelvovel.universalib.ktx.getContent
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.activity_check_current_phone.*

/**
 * 验证当前手机号：before the bound phone can be changed, an SMS code is sent to the current
 * number ("mobile") and checked; then the new number is entered on the bind pages.
 */
class CheckCurrentPhoneActivity : BaseViewActivity() {

    private var mobile = ""
    // This is set in afterViewAttach; onDestroy checks isInitialized because it can run without
    // the timer ever being created.
    private lateinit var smsCounter: SMSCountDownTimer

    override fun getLayoutResID(): Int {
        return R.layout.activity_check_current_phone
    }

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // The number is only shown on the label. The send request does not carry it, so a missing
        // extra leaves just an empty label.
        mobile = intent.getStringExtra("mobile") ?: ""
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        tv_phone.text = "当前绑定手机号：$mobile"
        smsCounter = SMSCountDownTimer(tv_send_code)
        tv_send_code.setOnClickListener { sendCode() }
        tv_confirm.setOnClickListener { checkCode() }
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("验证当前手机号")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private fun sendCode() {
        RepositoryFactory.remote().account().sendCurrentPhoneCode()
            .subscribe(object : OnRequestObserver<String>(this) {
                override fun onSucceed(result: String?): Boolean {
                    // The countdown starts only once the server has sent the code.
                    smsCounter.startCountTime()
                    showToastSuccess("验证码已发送")
                    return true
                }
            })
    }

    private fun checkCode() {
        val code = edt_code.getContent()
        // An empty code is rejected here and no request is sent.
        if (code.isEmpty()) {
            showToastFail("请输入验证码")
            return
        }
        val body = RequestBodyHelper()
            .addRaw("code", code)
            .builder()
        RepositoryFactory.remote().account().checkCurrentPhoneCode(body)
            .subscribe(object : OnRequestObserver<String>(this) {
                override fun onSucceed(result: String?): Boolean {
                    // Opening the bind pages with isChangeBind = true marks them as a change of
                    // number. This page closes so Back does not return to an already passed check.
                    UIHelper.gotoBindPhoneFirstActivity(this@CheckCurrentPhoneActivity, isChangeBind = true)
                    finish()
                    return true
                }
            })
    }

    override fun onDestroy() {
        if (::smsCounter.isInitialized) {
            // This stops the countdown started by a successful send.
            smsCounter.endCountTime()
        }
        super.onDestroy()
    }
}
