/*
 * Collects a bank card number, a phone number and an SMS code, and binds the card through
 * BindBankcardPresenter. The send-code button checks the phone and card fields before asking the
 * presenter for a code. The next button is enabled only while all three fields are non-empty, and
 * it hands their values to bindBankcard. startCountDown and bindBankcardSuccess are public entry
 * points. smsCounter is created in afterViewAttach, so it must exist before startCountDown runs.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle

import com.pelvovel.universalib.gadget.SMSCountDownTimer
import com.pelvovel.universalib.interfaces.MyTextWatcher
import com.pelvovel.universalib.ktx.getTextStr
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.BindBankcardPresenter
import com.welmeto.app.view.dialog.SingleBtnDialog

import kotlinx.android.synthetic.main.activity_bind_bankcard.*

import org.readium.r2.navigator.BindBankcardSuccessEventB

class BindBankcardActivity: MVPBaseActivity<BindBankcardActivity, BindBankcardPresenter>() {

    /**
     * lateinit, so calling startCountDown before afterViewAttach has assigned it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var smsCounter: SMSCountDownTimer

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        initView()
        setUserData()
        // The timer is bound to the send-code view, which it updates while counting down.
        smsCounter = SMSCountDownTimer(tv_send_code)

        tv_next.setOnClickListener {
            val bankcardNum = edt_bankcard_num.getTextStr()
            val phoneNum = edt_phone_num.getTextStr()
            val phoneCode = et_phone_code.getTextStr()
            mPresenter.bindBankcard(bankcardNum, phoneNum, phoneCode)
        }
    }

    /**
     * If getUserInfo returns null, both name and ID views are given null text and show nothing.
     */
    private fun setUserData() {
        val userInfo = UserCenter.getUserInfo()
        tv_name.text = userInfo?.realname
        tv_id_card.text = userInfo?.cardId
    }

    private fun initView() {
        tv_send_code.setOnClickListener {
            // The phone is checked before the card. With both empty, only the phone-number toast
            // appears.
            val phoneNumLength = edt_phone_num.getTextStr().length
            if (phoneNumLength == 0) {
                showToast("请填写手机号码")
            } else {
                val bankcardLength = edt_bankcard_num.getTextStr().length
                if (bankcardLength == 0) {
                    showToast("请填写银行卡号")
                } else {
                    val bankcardNum = edt_bankcard_num.getTextStr()
                    val phoneNum = edt_phone_num.getTextStr()
                    mPresenter.sendPhoneCode(bankcardNum, phoneNum)
                }
            }
        }

        // Runs once before any typing, so an empty form starts with the next button disabled.
        checkInput()
        // One watcher is shared by all three fields. An edit to any of them re-evaluates all
        // three.
        val textWatcher = object : MyTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkInput()
            }
        }
        edt_bankcard_num.addTextChangedListener(textWatcher)
        edt_phone_num.addTextChangedListener(textWatcher)
        et_phone_code.addTextChangedListener(textWatcher)
    }

    private fun checkInput() {
        // Only emptiness is checked here. Length and format are not validated before the presenter
        // is called.
        tv_next.isEnabled = edt_bankcard_num.getTextStr().isNotEmpty()
                && edt_phone_num.getTextStr().isNotEmpty()
                && et_phone_code.getTextStr().isNotEmpty()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_bind_bankcard
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        // The right menu icon opens the binding explanation dialog.
        ToolBarManager.with(currentActivity, getContentView())
            .setTitle("绑定银行卡")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
            .setRightMenuIconRes(R.drawable.ic_circle_rank_hint)
            .setRightMenuIconClickListener {
                showHintDialog()
            }
    }

    private fun showHintDialog() {
        val dialog = SingleBtnDialog()
        dialog.transmit("银行卡绑定说明",
            "为保障资金安全，只能绑定当前认证用户本人的储蓄卡")
        dialog.setButtonClick("我知道了")
        dialog.show(this)
    }

    /**
     * Sets the cached user's bankStatus to 1 and posts BindBankcardSuccessEventB so subscribers
     * can refresh. It then closes the screen.
     */
    fun bindBankcardSuccess() {
        toast(this, "银行卡绑定成功")
        UserCenter.saveUser {
            bankStatus = 1
        }
        EventBusPro.post(BindBankcardSuccessEventB())
        finish()
    }

    fun startCountDown() {
        smsCounter.startCountTime()
    }
}
