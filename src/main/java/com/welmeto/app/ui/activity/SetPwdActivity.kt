/*
 * Lets the user type a new password twice and sends it to the presenter, choosing one of two
 * presenter calls from the launching intent's "type" extra. The phone number, code and type are
 * read from the intent only when the button is clicked. midifyPwdSuccess hands RESULT_OK back to
 * the caller and closes the screen.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.os.Bundle
import com.pelvovel.universalib.ktx.addGuard
import com.pelvovel.universalib.ktx.getContent
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.SetPwdPresenter
import kotlinx.android.synthetic.main.activity_set_pwd.*

class SetPwdActivity : MVPBaseActivity<SetPwdActivity, SetPwdPresenter>() {

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
        btn_submit.addGuard(et_pwd, et_pwd_confirm)
        btn_submit.setOnClickListenerPro {
            val newPwd = this.et_pwd.getContent()
            val newPwdConfirm = et_pwd_confirm.getContent()
            // A missing extra becomes an empty string, so the presenter always receives non-null
            // values.
            val phone = intent.getStringExtra("phone") ?: ""
            val code = intent.getStringExtra("phoneCode") ?: ""
            // When the extra is absent, type is 1, so the phone-based submit is the default path.
            // Any other value calls submitSetNewPwd, which does not take the phone number.
            val type = intent.getIntExtra("type", 1)
            if (type == 1) mPresenter.submit(phone, newPwd, newPwdConfirm, code)
            else mPresenter.submitSetNewPwd(newPwd, newPwdConfirm, code)
        }
    }

    // Sets the result before finish() so the launching screen receives RESULT_OK.
    fun midifyPwdSuccess() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_set_pwd
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        // The title is left empty, so the toolbar shows only the back arrow on a white background.
        ToolBarManager.with(currentActivity, contentView).setTitle("")
                .setBackground(R.color.white)
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

}
