/*
 * Shows one request to join a circle and lets the viewer approve or ignore it. afterViewAttach
 * reads the apply, user and group ids from the intent extras, with 0 when one is missing. It
 * registers the presenter as a lifecycle observer and asks it for the audit detail. setAuditDetail
 * then fills the views from an AuditDetailB and picks the actions to show from its verifyStatus.
 * processComplete shows a success toast, returns RESULT_OK and closes the screen.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.os.Bundle

import com.pelvovel.repository.bean.circle.AuditDetailB
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_08
import com.pelvovel.universalib.ktx.loadUrl
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.pelvovel.universalib.ktx.toastSuccess
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.EnterCircleApplyPresenter
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.activity_enter_circle_apply.*

/**
 * 检查入圈申请情况
 */
class EnterCircleApplyActivity : MVPBaseActivity<EnterCircleApplyActivity, EnterCircleApplyPresenter>() {

    // These three ids are read once on attach and then sent with every presenter request: the
    // detail lookup and both approve and ignore.
    private var gid: Int = 0
    private var uid: Int = 0
    private var applyId: Int = 0

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        gid = intent.getIntExtra("gid", 0)
        uid = intent.getIntExtra("uid", 0)
        applyId = intent.getIntExtra("applyId", 0)
        initToolbar()
        lifecycle.addObserver(mPresenter)
        mPresenter.getAuditDetail(applyId, uid, gid)
    }

    private fun initToolbar() {
        StatusBarCenter.setColor(currentActivity as Activity, R.color.white)
        ToolBarManager.with(currentActivity, contentView).setBackground(R.color.white)
            .setTitle("入圈申请").setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    override fun getLayoutResID() = R.layout.activity_enter_circle_apply

    fun setAuditDetail(result: AuditDetailB) {
        iv_avatar.loadUrlByCircle(result.photo)
        tv_name.text = "${result.nickname} 请求加入 ${result.groupName}"
        tv_time.text = result.time.second2TimeFormat(DATE_FORMAT_TYPE_08)
        tv_content.text = result.remark
        // The image row is shown only when applyPic is non-null and non-empty. Otherwise iv_image
        // keeps the visibility the layout gives it.
        result.applyPic?.takeIf { it.isNotEmpty() }?.also {
            iv_image.loadUrl(result.applyPic)
            iv_image.visible()
            iv_image.setOnClickListener {
                // The same URL is passed as both list arguments with start index 0, so the preview
                // opens on that single image.
                UIHelper.gotoImagePreviewActivityWithSmall(
                    this,
                    arrayListOf(
                        result.applyPic!!
                    ),
                    arrayListOf(
                        result.applyPic!!
                    ),
                    0
                )
            }
        }
        // Status 0 is pending and shows the agree and ignore buttons. They call processingAudit
        // with true and false. Statuses 1, 2 and 3 show a fixed label: approved, ignored or
        // expired. Any other value leaves both the buttons and the label as the layout sets them.
        when (result.verifyStatus) {
            0 -> {
                ll_apply_action.visible()
                tv_agree.setOnClickListener { mPresenter.processingAudit(applyId, uid, gid, true) }
                tv_ignore.setOnClickListener { mPresenter.processingAudit(applyId, uid, gid, false) }
            }
            1 -> {
                tv_already.text = "已通过"
                tv_already.visible()
            }
            2 -> {
                tv_already.text = "已忽略"
                tv_already.visible()
            }
            3 -> {
                tv_already.text = "已过期"
                tv_already.visible()
            }

        }
    }

    // A caller that checks for RESULT_OK, as EnterCircleApplyListActivity.onActivityResult does,
    // can reload its data after this screen closes.
    fun processComplete() {
        toastSuccess(this, "申请处理成功")
        setResult(Activity.RESULT_OK)
        finish()
    }
}
