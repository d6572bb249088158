/*
 * Shows a real-name form with a name field and an ID field, and hands both values plus the submit
 * button to the presenter when the button is tapped. showSuccessDialog is the other half of the
 * flow: once the user acknowledges the dialog, it writes the auth status and the two values into
 * UserCenter and finishes with RESULT_OK.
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
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.RealNameAuthPresenter
import com.welmeto.app.view.dialog.realname.RealNameAuthSuccessDialog
import kotlinx.android.synthetic.main.activity_real_name_auth.*

class RealNameAuthActivity : MVPBaseActivity<RealNameAuthActivity, RealNameAuthPresenter>() {

    override fun getLayoutResID(): Int {
        return R.layout.activity_real_name_auth
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()

        btn_submit.setOnClickListenerPro({

            // The button itself goes to the presenter along with the two field contents.
            mPresenter.submit(et_name.getContent(), et_id.getContent(), btn_submit)
        })
        // The button starts disabled below, after addGuard has linked it to both input fields.
        btn_submit.addGuard(et_name, et_id)
        btn_submit.isEnabled = false
    }

    fun showSuccessDialog(realname: String, idcard: String) {
        var dialog = RealNameAuthSuccessDialog().show(this, false) as RealNameAuthSuccessDialog
        // The handler receives the dialog as it, which is dismissed only after the user data has
        // been saved.
        dialog.onKnowListener = {
            UserCenter.saveVariable {
                // Inside saveVariable the receiver's properties are assigned; realname needs this.
                // because the parameter of the same name shadows it.
                authStatus = 9
                this.realname = realname
                this.cardId = idcard
            }
            it.dismiss()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun initToolBar() {
        StatusBarCenter.transparent(this)
        ToolBarManager.with(currentActivity, contentView)
                .setTitle("实名认证").setBackground(R.color.white)
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }
}
