/*
 * First step of binding or changing a phone number. The user enters a number and picks a country
 * code. Confirm sends an SMS code through one of two account endpoints, chosen by the isChangeBind
 * extra, then opens the next step. A RESULT_OK delivered back to this activity sets isSuccess.
 * finish logs the user out when the forceBind extra is set and isSuccess is still false.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.addGuard
import com.pelvovel.universalib.ktx.getContent
import com.pelvovel.universalib.ktx.getTextStr
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.AppData
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.ui.dialog.CountryCodeChooseDialog
import com.welmeto.app.utils.UIHelper

import kotlinx.android.synthetic.main.activity_bind_phone_first.*

class BindPhoneFirstActivity: BaseViewActivity() {

    // Set only in onActivityResult, and checked by finish to decide whether a forced bind was
    // abandoned.
    private var isSuccess = false

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
        initView()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_bind_phone_first
    }

    fun initView() {
        tv_confirm.isEnabled = false
        // addGuard ties tv_confirm to edt_phone, and the button starts disabled.
        tv_confirm.addGuard(edt_phone)

        tv_confirm.setOnClickListener {
            // Drops the label's first character, e.g. a label of +86 becomes 86. An empty label
            // would make substring throw.
            val countryCode = tv_country_code.getTextStr().substring(1)
            sendPhoneCode(countryCode)
        }

        tv_country_code.setOnClickListener {
            showChooseCountryCodeDialog(tv_country_code)
        }
    }

    private fun showChooseCountryCodeDialog(tvCountryCode: TextView) {
        val dialog = CountryCodeChooseDialog()
        // The chosen text replaces the label as is. It is later read back with its first character
        // removed.
        dialog.onSelectListener = {
            tvCountryCode.text = it
        }
        dialog.showWithRequest(this)
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, getContentView())
            .setTitle("")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private fun sendPhoneCode(mobilePrefix: String) {
        val phone = edt_phone.getContent()
        val requestBody = RequestBodyHelper()
            .addRaw("mobile", phone)
            .addRaw("mobilePrefix", mobilePrefix)
            .builder()

        // A missing extra defaults to false, which selects the normal bind endpoint.
        val isChangeBind = intent.getBooleanExtra("isChangeBind", false)
        val repository = RepositoryFactory.remote().account()
        // The if expression picks which request to subscribe to, so both repository calls must
        // return the same observable type.
        if (isChangeBind) {
            repository.sendNewPhoneCode(requestBody)
        } else {
            repository.sendPhoneCodeByBindPhone(requestBody)
        }.subscribe(object : OnRequestObserver<String>(this) {
            override fun onSucceed(result: String?): Boolean {
                // Forwards the phone, prefix and isChangeBind flag so the next screen continues
                // the same kind of bind.
                UIHelper.gotoBindPhoneNextActivity(this@BindPhoneFirstActivity, phone, mobilePrefix, isChangeBind)
                return true
            }
        })
    }

    // Every close path goes through this override, including back navigation and the finish call
    // in onActivityResult. Because onActivityResult sets isSuccess first, a completed bind never
    // logs out.
    override fun finish() {
        val forceBind = intent.getBooleanExtra("forceBind", false)
        // 强制绑定未完成时退出登录
        if (forceBind && !isSuccess) {
            UserCenter.logOut()
        }
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so any RESULT_OK result counts as a successful bind.
        if (resultCode == Activity.RESULT_OK) {
            isSuccess = true
            setResult(Activity.RESULT_OK)
            // If the main activity is open, this screen simply closes. Otherwise the main activity
            // is opened and every other activity except main is closed.
            if (AppData.isMainActivityOpen()) {
                finish()
            } else {
                UIHelper.gotoMainActivity(this)
                AppData.closeActivityExceptMain()
            }
        }
    }
}
