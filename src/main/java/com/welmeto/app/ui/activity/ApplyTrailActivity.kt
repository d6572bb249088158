/*
 * Shows the rule text for a trial circle and lets the user request that the trial be lifted. The
 * circle id is read from the intent before the view attaches, then the info request runs. initData
 * puts the button into one of two states: disabled while a request is pending (status 0), or
 * clickable to send applyUnlockTrail. A successful submission moves the button into the same
 * disabled pending state, so the screen matches what a reload would show.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import android.widget.TextView
import com.pelvovel.repository.bean.ApplyTrailInfoB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.toastSuccess
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity

class ApplyTrailActivity : BaseViewActivity() {

    /**
     * Stays 0 when the "gid" extra is missing, and that 0 is then sent to both requests.
     */
    private var gid = 0

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        gid = intent.getIntExtra("gid", 0)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        getData()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_apply_trail
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("申请正式圈子")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private fun getData() {
        RepositoryFactory.remote().circle()
            .getApplyTrailInfo(gid)
            .subscribe(object: OnRequestObserver<ApplyTrailInfoB>(this) {
                override fun onSucceed(result: ApplyTrailInfoB?): Boolean {
                    // A successful response with a null body throws here because of `!!`.
                    initData(result!!)
                    return true
                }
            })
    }

    private fun initData(result: ApplyTrailInfoB) {
        findViewById<TextView>(R.id.tv_rule).text = result.removeTrialIntro
        // Only status 0 disables the button; any other value offers the apply action.
        if (result.status == 0) {
            findViewById<PrimaryButtonView>(R.id.tv_apply).text = "申请审核中，请耐心等待"
            findViewById<PrimaryButtonView>(R.id.tv_apply).isEnabled = false
        } else {
            findViewById<PrimaryButtonView>(R.id.tv_apply).text = "立即申请"
            findViewById<PrimaryButtonView>(R.id.tv_apply).setOnClickListener {
                applyUnlockTrail()
            }
        }
    }

    private fun applyUnlockTrail() {
        // The request body carries just the circle id under the "gid" key.
        val body = RequestBodyHelper().addRaw("gid", gid).builder()
        RepositoryFactory.remote().circle()
            .applyUnlockTrail(body)
            .subscribe(object: OnRequestObserver<String>(findViewById<PrimaryButtonView>(R.id.tv_apply)) {
                override fun onSucceed(result: String?): Boolean {
                    toastSuccess(this@ApplyTrailActivity, "申请提交成功，请等待审核")
                    // These two lines repeat the status 0 branch of initData so that no second
                    // click can resubmit.
                    findViewById<PrimaryButtonView>(R.id.tv_apply).text = "申请审核中，请耐心等待"
                    findViewById<PrimaryButtonView>(R.id.tv_apply).isEnabled = false
                    return true
                }
            })
    }
}
