/*
 * Shows a circle's content protection flags as switches and sends each toggle to the presenter
 * with the circle's gid. The circle record comes in as a serializable intent extra, and each
 * integer flag maps to a switch, with 1 meaning checked. The refresh methods write a flag back
 * into the held record and post it as a RefreshCircleInfoEventB. The activity also subscribes to
 * that event and takes any record whose gid matches. afterViewAttach must run before any refresh
 * method or subscriber call, since circleInfo is lateinit.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle

import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshCircleInfoEventB
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPEventActivity
import com.welmeto.app.ui.activity.presenter.ContentProtectSettingPresenter
import com.welmeto.app.utils.UIHelper

import kotlinx.android.synthetic.main.activity_content_protect_setting.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ContentProtectSettingActivity : MVPEventActivity<ContentProtectSettingActivity, ContentProtectSettingPresenter>() {

    private var gid: Int = 0
    /**
     * Assigned only in afterViewAttach, so any earlier read throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var circleInfo: CircleInfoB

    override fun getLayoutResID(): Int {
        return R.layout.activity_content_protect_setting
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // region ToolBar
        initToolbar()
        // endregion

        circleInfo = intent.getSerializableExtra("circleInfo") as CircleInfoB
        // The cast above throws if the "circleInfo" extra is missing or has another type.
        gid = circleInfo.gid

        // region 禁止复制圈子内容
        switchbtn_ban_copy_content.isChecked = circleInfo.copyStatus == 1
        // Each switch's state is set before its listener is attached, so the initial value never
        // triggers a presenter call.
        switchbtn_ban_copy_content.setOnCheckedChangeListener { _, isChecked ->
            mPresenter.setBanCopyContent(circleInfo.gid, isChecked)
        }
        // endregion

        // region 禁止在网页中下载文件
        switchbtn_ban_download_in_web.isChecked = circleInfo.fileDownloadStatus == 1
        switchbtn_ban_download_in_web.setOnCheckedChangeListener { _, isChecked ->
            mPresenter.setBanDownloadInWeb(circleInfo.gid, isChecked)
        }
        // endregion

        // region 允许圈子分享帖子
        switchbtn_ban_share_post.isChecked = circleInfo.banShare == 1
        // The switch shows banShare == 1, and the checked state is passed unchanged to
        // setCanSharePost.
        switchbtn_ban_share_post.setOnCheckedChangeListener { _, isChecked ->
            mPresenter.setCanSharePost(circleInfo.gid, isChecked)
        }
        // endregion

        // region 添加水印
        switchbtn_watermark.isChecked = circleInfo.watermarkStatus == 1
        switchbtn_watermark.setOnCheckedChangeListener { _, isChecked ->
            mPresenter.setOpenWatermark(circleInfo.gid, isChecked)
        }
        // endregion

        // region 禁止过期成员查看圈子帖子
        switchbtn_ban_look_forward.isChecked = circleInfo.expiredMemberReadLimit == 1
        switchbtn_ban_look_forward.setOnCheckedChangeListener { _, isChecked ->
            mPresenter.setExpireLookForward(circleInfo.gid, isChecked)
        }
        // endregion

        // region 新成员限制
        cl_new_member_limit.setOnClickListener {
            // Passes whatever record is held at click time, which may already have been replaced
            // by onRefreshCircleInfo.
            UIHelper.gotoNewMemberLimitActivity(this, circleInfo)
        }
        // endregion

        // 圈子类型不为 0 时才显示这两项设置
        if (circleInfo.type != 0){
            // Nothing here hides these rows, so for type 0 they keep the visibility set in the
            // layout.
            cl_ban_look_forward.visible()
            cl_new_member_limit.visible()
        }

    }

    private fun initToolbar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setBackground(R.color.white)
            .setTitle("内容保护设置")
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }


    /**
     * Example: banCopy = true stores copyStatus = 1, then broadcasts the whole record so other
     * subscribers can update their copy.
     */
    fun refreshBanCopyContent(banCopy: Boolean) {
        circleInfo.copyStatus = if (banCopy) 1 else 0
        EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
    }

    fun refreshBanDownloadInWeb(banDownload: Boolean) {
        circleInfo.fileDownloadStatus = if (banDownload) 1 else 0
        EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
    }

    fun refreshCanShare(canShare: Boolean) {
        circleInfo.banShare = if (canShare) 1 else 0
        EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
    }

    fun refreshOpenWatermark(openWatermark: Boolean) {
        circleInfo.watermarkStatus = if (openWatermark) 1 else 0
        EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
    }

    fun refreshExpireLookForward(expireLookForward: Boolean) {
        circleInfo.expiredMemberReadLimit = if (expireLookForward) 1 else 0
        EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
    }

    /**
     * Runs on the main thread, and ignores events for other circles. After the record is replaced,
     * the refresh methods write into the event's object.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshCircleInfo(event: RefreshCircleInfoEventB) {
        if (event.circleInfo.gid == circleInfo.gid) {
            circleInfo = event.circleInfo
        }
    }

}
