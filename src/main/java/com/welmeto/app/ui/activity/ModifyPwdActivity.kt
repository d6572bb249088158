/*
 * Changes the account password from three fields: old, new and confirm. The submit button stays
 * disabled until all three are non-empty, and one watcher per field recomputes that state. Submit
 * sends the three values to the remote account repository. The app makes no local comparison of
 * the two new passwords, so both go to the server. A forgot-password link opens another screen. If
 * a result comes back under Const.INTENT_TO_FORGET_PWD with RESULT_OK, this screen closes too.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.interfaces.MyTextWatcher
import com.pelvovel.universalib.ktx.getContent
import com.pelvovel.universalib.ktx.getTextStr
import com.pelvovel.universalib.ktx.toastSuccess
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.activity_modify_pwd.*

class ModifyPwdActivity : BaseViewActivity() {
    override fun getLayoutResID(): Int {
        return R.layout.activity_modify_pwd
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()

        // Each field gets its own watcher instance. Every instance checks all three fields, so
        // editing any one field re-evaluates the button.
        et_origin_pwd.addTextChangedListener(createTextChangeListener())
        et_new_pwd.addTextChangedListener(createTextChangeListener())
        et_new_pwd_again.addTextChangedListener(createTextChangeListener())
        // The button starts disabled because the fields start empty, and no watcher fires until
        // text changes.
        btn_submit.isEnabled = false

        tv_forget_pwd.setOnClickListener {
            UIHelper.gotoForgetPwdActivity(this, type = 2)
        }
        btn_submit.setOnClickListener {
            submit()
        }
    }

    private fun createTextChangeListener(): MyTextWatcher {
        return object : MyTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // For example, filling old and new but leaving confirm empty keeps the button
                // disabled. Typing one character into confirm enables it, and clearing any field
                // disables it again.
                btn_submit.isEnabled = et_origin_pwd.getContent().isNotEmpty() &&
                        et_new_pwd.getContent().isNotEmpty() &&
                        et_new_pwd_again.getContent().isNotEmpty()
            }
        }
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)

        ToolBarManager.with(currentActivity, contentView)
            .setTitle("")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private fun submit() {
        // The keys oldPassword, password and confirmPassword map to the three fields in that
        // order.
        val body = RequestBodyHelper()
            .addRaw("oldPassword", et_origin_pwd.getTextStr())
            .addRaw("password", et_new_pwd.getTextStr())
            .addRaw("confirmPassword", et_new_pwd_again.getTextStr())
            .builder()
        RepositoryFactory.remote().account().modifyPwd(body!!)
            .subscribe(object : OnRequestObserver<String?>(btn_submit) {
                override fun onSucceed(result: String?): Boolean {
                    toastSuccess(this@ModifyPwdActivity, "修改密码成功")
                    // The screen closes only after success is toasted. On failure it stays open
                    // with the entered values kept.
                    finish()
                    return true
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code combined with RESULT_OK closes the screen. Any other result only
        // passes through super.
        if (requestCode == Const.INTENT_TO_FORGET_PWD && resultCode == Activity.RESULT_OK) {
            this.finish()
        }
    }
}
