/*
 * Shows the account deletion screen and submits a deletion request. On attach it sets up the
 * toolbar, loads the deletion rule text from the remote account repository, and shows the user's
 * mobile number. The apply button opens a two-button confirmation dialog. Confirming it calls
 * applyDeleteAccount, which on success shows a toast, sets logoutStatus to 0 in UserCenter and
 * closes the screen.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import android.text.Html
import android.widget.TextView
import com.pelvovel.repository.bean.DeleteAccountRuleB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.ktx.toastSuccess
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.view.dialog.TwoBtnDialog

class DeleteAccountActivity : BaseViewActivity() {

    override fun getLayoutResID(): Int = R.layout.activity_delete_account

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        // The request is asynchronous, so the rule text appears only after it succeeds; the rest
        // of the screen is set up without waiting for it.
        getDeleteRule()

        // The mobile number comes from the stored user and is placed after a fixed label.
        findViewById<TextView>(R.id.tv_phone).text = "注销账号：${UserCenter.getUser()!!.mobile}"

        findViewById<PrimaryButtonView>(R.id.tv_apply).setOnClickListener {
            // A new dialog is built on each tap, so its texts and listener are set again every
            // time.
            val dialog = TwoBtnDialog()
            dialog.transmit(
                "提示",
                "我已清楚明白注销账号相关注意事项，确认提交注销账号申请"
            )
            dialog.negativeBtn("取消")
            dialog.positiveBtn("确认")
            // Only the positive callback is overridden, so the deletion request is sent only after
            // the user confirms.
            dialog.setOnDialogButtonListener(object : BaseDialog.OnDialogButtonListener {
                override fun onPositive(dialog: BaseDialog) {
                    applyDeleteAccount()
                }
            })
            dialog.show(this)
        }
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("账号管理")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private fun getDeleteRule() {
        RepositoryFactory.remote().account().getDeleteAccountRule()
            .subscribe(object : OnRequestObserver<DeleteAccountRuleB>(this) {
                override fun onSucceed(result: DeleteAccountRuleB?): Boolean {
                    // The content is parsed as HTML, so its markup renders as styled text instead
                    // of raw tags.
                    findViewById<TextView>(R.id.tv_rule).text = Html.fromHtml(result!!.content)
                    return true
                }
            })
    }

    fun applyDeleteAccount() {

        RepositoryFactory.remote().account().applyDeleteAccount()
            .subscribe(object : OnRequestObserver<String>(this) {
                override fun onSucceed(result: String?): Boolean {
                    toastSuccess(this@DeleteAccountActivity, "申请提交成功")

                    // The user state is updated before finish so that it is already saved when
                    // this screen closes.
                    UserCenter.saveVariable {
                        logoutStatus = 0
                    }

                    finish()
                    return true
                }
            })
    }
}
