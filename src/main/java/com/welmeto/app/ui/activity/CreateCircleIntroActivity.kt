/*
 * Gates circle creation behind agreeing to a rule and a user status check. The agreement row's
 * activated flag, toggled by tapping its image, decides whether the next button is enabled. The
 * rule title inside the agreement text becomes a colored link to a web page. On next, only users
 * whose authStatus is 9 move on, to the auth-material or detail screen depending on the
 * needMaterial extra, and this screen then closes. Any other status shows the real-name tip dialog
 * instead.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelvovel.repository.bean.request.CircleCreationRequestB
import com.pelvovel.universalib.ktx.dyeWithClick
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.dialog.realname.RealNameAuthTipDialog

class CreateCircleIntroActivity : BaseViewActivity() {
    override fun getLayoutResID() = R.layout.activity_create_circle_intro
    /**
     * Built on first use and then reused, so repeated taps on next show the same dialog instance.
     */
    private val realNameAuthDialog: RealNameAuthTipDialog by lazy { RealNameAuthTipDialog() }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        initClick()
        // The initial enabled state copies the row's activated flag, so the button starts disabled
        // unless the layout marks the row activated.
        findViewById<PrimaryButtonView>(R.id.tv_next).isEnabled =
            findViewById<LinearLayout>(R.id.ll_agree_main_rule).isActivated
    }

    private fun initClick() {
        val text = findViewById<TextView>(R.id.tv_agree_main_rule).text
        // The rule title between 《 and 》 becomes a clickable, colored span
        val startIdx = text.indexOf('《')
        // Adding one makes the end exclusive and keeps the closing bracket inside the span. For
        // example, in "agree 《Rules》" the indexes are 6 and 12, so the span runs from 6 to 13.
        val endIdx = text.lastIndexOf('》') + 1
        findViewById<TextView>(R.id.tv_agree_main_rule).dyeWithClick(
            startIdx,
            endIdx,
            0xFF576B95.toInt()
        ) {
            UIHelper.gotoWebViewActivity(
                this,
                "https://m.circle.example/announcement/3",
                getString(R.string.dialog_main_rule)
            )
        }

        findViewById<ImageView>(R.id.iv_agree_main_rule).setOnClickListener {
            // The row is flipped first and the button re-synced right after, so the button tracks
            // the checkbox on every tap.
            findViewById<LinearLayout>(R.id.ll_agree_main_rule).isActivated = !findViewById<LinearLayout>(
                R.id.ll_agree_main_rule
            ).isActivated

            findViewById<PrimaryButtonView>(R.id.tv_next).isEnabled =
                findViewById<LinearLayout>(R.id.ll_agree_main_rule).isActivated
        }

        findViewById<PrimaryButtonView>(R.id.tv_next).setOnClickListener {
            if (UserCenter.getUserInfo()!!.authStatus == 9) {
                // Defaults to true, so when no extra is passed the auth-material screen opens.
                if (intent.getBooleanExtra("needMaterial", true)) {
                    UIHelper.gotoCreateCircleAuthActivity(this)
                } else {
                    UIHelper.gotoCreateCircleDetailActivity(
                        this,
                        CircleCreationRequestB()
                    )
                }
                // Finishing after navigation means pressing back on the next screen does not
                // return to this intro.
                finish()
            } else {
                // The intent extra is never read on this branch; the user stays here until the
                // status check passes.
                showRealAuthDialog()
            }
        }
    }

    private fun showRealAuthDialog() {
        val dialog = realNameAuthDialog.show(this, false) as RealNameAuthTipDialog

        realNameAuthDialog.onCancelListener = {
            realNameAuthDialog.dismiss()
        }

        realNameAuthDialog.onRealNAmeAuthListener = {
            UIHelper.gotoRealNameAuthActivity(currentActivity)
            realNameAuthDialog.dismiss()
        }
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }
}
