/*
 * Drives a two-mode phone verification screen, with the mode taken from the "type" extra. Type 1
 * lets the user type a phone number and choose a country code, then request an SMS code and
 * submit. Any other type shows a read-only phone number that the presenter fetches, and uses the
 * set-password presenter calls instead. Both modes gate sending on an image code loaded from the
 * API. The public methods startCountDown, jumpToNextPage and setPhoneNumber are left open for
 * callers outside this class to update the screen.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.pelvovel.universalib.gadget.SMSCountDownTimer
import com.pelvovel.universalib.ktx.addGuard
import com.pelvovel.universalib.ktx.clearAllContent
import com.pelvovel.universalib.ktx.getContent
import com.pelvovel.universalib.ktx.getTextStr
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlWithOutCache
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.rx.RxSchedulers
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.ForgetPwdPresenter
import com.welmeto.app.ui.dialog.CountryCodeChooseDialog
import com.welmeto.app.utils.UIHelper

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_forget_pwd.*

class ForgetPwdActivity : MVPBaseActivity<ForgetPwdActivity, ForgetPwdPresenter>() {

    // Lateinit and only created in afterViewAttach, so startCountDown, jumpToNextPage and
    // onDestroy all depend on that method having run first.
    private lateinit var smsCounter: SMSCountDownTimer
    private var phoneDraft = ""
    private var type = 0

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        // A missing extra becomes an empty string, so the phone field or label starts blank rather
        // than showing "null".
        phoneDraft = intent.getStringExtra("phoneDraft") ?: ""
        // When the extra is absent the default of 1 selects the phone-entry mode, and every other
        // value selects the set-new-password mode.
        type = intent.getIntExtra("type", 1)
        // The presenter is registered as a lifecycle observer before any view exists, so it
        // receives the lifecycle events from the start.
        lifecycle.addObserver(mPresenter)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
        initTypeView()
        smsCounter = SMSCountDownTimer(tv_send_code)

        loadImageCode()
        iv_image_code.setOnClickListener {
            loadImageCode()
        }
    }

    private fun initTypeView() {
        if (type == 1) {
            btn_submit.addGuard(et_phone, et_image_code, et_phone_code)
            tv_title.text = "忘记密码"
            ll_phone_input.visible()
            tv_phone.gone()
            et_phone.setText(phoneDraft)
            //发送短信验证码
            tv_send_code.setOnClickListenerPro {
                // substring(1) drops the first character of the country code label, so "+86"
                // becomes "86". The label must therefore hold at least one character, or the call
                // throws.
                mPresenter.sendPhoneCode(et_phone.getContent(), et_image_code.getContent(),
                    tv_country_code.getTextStr().substring(1))
            }
            //提交手机号、短信验证码
            btn_submit.setOnClickListenerPro {
                mPresenter.submit(et_phone.getContent(), et_phone_code.getContent())
            }
            //切换国家码
            tv_country_code.setOnClickListener {
                showChooseCountryCodeDialog(tv_country_code as TextView)
            }
        } else {//设置新密码
            // The phone number is not in the guard here because in this mode it is only displayed,
            // not typed.
            btn_submit.addGuard(et_image_code, et_phone_code)
            tv_title.text = "设置新密码"
            ll_phone_input.gone()
            tv_phone.visible()
            tv_phone.text = phoneDraft
            tv_send_code.setOnClickListenerPro {
                mPresenter.sendPhoneCodeBySetPwd(et_image_code.getContent())
            }
            btn_submit.setOnClickListenerPro {
                mPresenter.confirmPhoneCodeBySetPwd(et_phone_code.getContent())
            }
            // The number placed in tv_phone from phoneDraft is a first value, and setPhoneNumber
            // replaces it when the fetched number arrives.
            mPresenter.getPhoneNumber()
        }

    }

    private fun showChooseCountryCodeDialog(textView: TextView) {
        val dialog = CountryCodeChooseDialog()
        dialog.onSelectListener = { selectCode ->
            textView.text = selectCode
        }
        dialog.showWithRequest(this)
    }

    fun startCountDown() {
        smsCounter.startCountTime()
    }

    fun jumpToNextPage(phoneNumber: String, phoneCode: String) {
        // The current type is passed on so the next screen runs in the same mode.
        UIHelper.gotoSetPwdActivity(this, phoneNumber, phoneCode, type)
        // After a one-second wait, the form is reset on the main thread. The fields are cleared, a
        // fresh image code is loaded and the SMS countdown is ended, so coming back to this screen
        // shows an empty form.
        Observable.timer(1000, TimeUnit.MILLISECONDS).compose(RxSchedulers.toMain())
            .subscribe {
                //clear phone number and get new image code
                clearAllContent(et_phone, et_image_code, et_phone_code)
                et_phone.requestFocus()
                loadImageCode()
                this@ForgetPwdActivity.smsCounter.endCountTime()//end count time;
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1 returning RESULT_OK passes OK back to this screen's caller and
        // closes it, while any other result keeps the screen open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun loadImageCode() {
        iv_image_code.loadUrlWithOutCache((System.getProperty("app.api.default") ?: "https://api.sample-app.example").trimEnd('/') + "/api/imagecode/get")
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("").setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    override fun onDestroy() {
        // The countdown is stopped before super.onDestroy so it does not keep updating
        // tv_send_code after the screen is gone.
        smsCounter.endCountTime()
        super.onDestroy()
    }

    override fun getLayoutResID(): Int = R.layout.activity_forget_pwd

    fun setPhoneNumber(result: String?) {
        tv_phone.text = result
    }

    override fun needShowFloatPlayer() = false

}
