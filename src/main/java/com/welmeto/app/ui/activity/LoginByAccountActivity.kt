/*
 * Runs a phone-and-password login screen and hands the credentials to its presenter. On attach it
 * sets up the toolbar and wires the forgot-password link, the submit button and a country-code
 * picker. The submit button stays disabled until both input fields hold text. Submit reads the
 * phone, password and country-code label when it is clicked, so whatever the picker last wrote is
 * what gets sent. loginSuccess opens the main screen, closes the other activities and passes on
 * any pending app link.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import android.widget.TextView
import com.pelvovel.repository.bean.me.UserInfoB
import com.pelvovel.universalib.interfaces.MyTextWatcher
import com.pelvovel.universalib.ktx.getContent
import com.pelvovel.universalib.ktx.getTextStr
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.AppData
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.LoginByAccountPresenter
import com.welmeto.app.ui.dialog.CountryCodeChooseDialog
import com.welmeto.app.utils.AppLinkHelper
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.activity_login_by_account.*

class LoginByAccountActivity : MVPBaseActivity<LoginByAccountActivity, LoginByAccountPresenter>() {

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
        // The forgot-password screen gets whatever phone number is typed right now, which may be
        // empty.
        findViewById<TextView>(R.id.tv_forget_pwd).setOnClickListener {
            UIHelper.gotoForgetPwdActivity(this, et_phone.getContent())
        }
        findViewById<PrimaryButtonView>(R.id.btn_submit).setOnClickListenerPro {
            val phoneNumber = et_phone.getContent()
            val password = et_pwd.getContent()
            val countryCode: TextView = findViewById(R.id.tv_country_code)
            var countryCodeNumber = countryCode.getTextStr()
            // drop the leading "+" of the country code
            countryCodeNumber = countryCodeNumber.substring(1)
            // The presenter receives the country code without its first character, so a label of
            // "+86" is sent as "86".
            mPresenter.login(phoneNumber, password, countryCodeNumber)
        }
        // The button starts disabled, and the two watchers below enable it only once both fields
        // are non-empty.
        btn_submit.isEnabled = false
        et_phone.addTextChangedListener(createTextChangeListener())
        et_pwd.addTextChangedListener(createTextChangeListener())

        val tvCountryCode = findViewById<TextView>(R.id.tv_country_code)
        tvCountryCode.setOnClickListenerPro {
            showChooseCountryCodeDialog(tvCountryCode)
        }
    }

    /**
     * 选择国家码
     */
    private fun showChooseCountryCodeDialog(textView: TextView) {
        val countryCodeChooseDialog = CountryCodeChooseDialog()
        // The chosen code is written straight into the label, and the submit handler reads it from
        // there.
        countryCodeChooseDialog.onSelectListener = {
            textView.text = it
        }
        countryCodeChooseDialog.showWithRequest(this)
    }

    // Each call returns a new watcher, but both run the same check, so typing in either field
    // re-evaluates both fields.
    private fun createTextChangeListener(): MyTextWatcher {
        return object : MyTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // For example, phone "123" with an empty password gives false, and typing one
                // password character makes it true.
                btn_submit.isEnabled =
                    et_phone.getContent().isNotEmpty() && et_pwd.getContent().isNotEmpty()
            }
        }
    }

    override fun needShowFloatPlayer(): Boolean {
        return false
    }

    fun loginSuccess(result: UserInfoB) {
        // Reads the link held by LoginActivity before the screens close (LoginActivity.finish
        // clears it); only a non-empty link is handed on once the main screen has been opened.
        val appLink = LoginActivity.appLink
        // The main screen is opened first, so it already exists when closeActivityExceptMain runs.
        UIHelper.gotoMainActivity(context)
        AppData.closeActivityExceptMain()
        if (appLink.isNotEmpty()) {
            AppLinkHelper.instance.receiveAppLink(this, appLink)
        }
    }

    private fun initToolBar() {
        //状态栏
        StatusBarCenter.setColor(currentActivity, R.color.white)
        //标题栏
        ToolBarManager.with(currentActivity, contentView).setTitle("")
            .setBackground(R.color.white).setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_login_by_account
    }
}
