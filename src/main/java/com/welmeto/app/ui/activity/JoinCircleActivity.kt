package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.pelvovel.repository.bean.FeeTipsB
import com.pelvovel.repository.bean.circle.JoinCircleInfoB
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrl
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.R
import com.welmeto.app.backend.event.PayEventB
import com.welmeto.app.backend.event.RefreshCircleListEvent
import com.welmeto.app.ktx.loadAvatar
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPEventActivity
import com.welmeto.app.type.ROLE
import com.welmeto.app.ui.activity.presenter.JoinCirclePresenterImpl
import com.welmeto.app.ui.dialog.JoinCircleCouponDialog
import com.welmeto.app.ui.dialog.JoinCircleDialog
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.dialog.PayRetryDialog
import kotlinx.android.synthetic.main.activity_join_circle.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 入圈详情：the circle's profile with its join button. Free circles join at once, circles that
 * review applicants take an application text (and picture), paid circles go to the cashier,
 * with the coupon of the link or of the circle applied. Members go straight to the circle.
 * Opened with isViewDetail or isEdit it only shows the profile (owner preview, member view).
 */
class JoinCircleActivity : MVPEventActivity<JoinCircleActivity, JoinCirclePresenterImpl>() {

    private var gid = 0
    /**
     * A missing inviter is sent as "0" to both join calls.
     */
    private var inviterUid = "0"
    /**
     * This is null unless the page was opened from a coupon link. It goes to every profile load
     * and is the fallback coupon when paying.
     */
    private var couponNo: String? = null
    private var isViewDetail = false
    private var isEdit = false

    /** The profile last loaded; the presenter reads the merchant flag from it. */
    var circleInfoB: JoinCircleInfoB? = null
        private set

    private var refreshLayout: PullRefreshLayoutImpl? = null
    private var joinCircleDialog: JoinCircleDialog? = null
    /**
     * This stays set across pull refreshes, so reloading the profile does not reopen the coupon.
     */
    private var couponDialogShown = false

    /** Amount of the last payment started, for a retry after a failed payment. */
    private var payAmount = ""

    override fun getLayoutResID(): Int {
        return R.layout.activity_join_circle
    }

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        gid = intent.getIntExtra("gid", 0)
        inviterUid = intent.getStringExtra("inviterUid") ?: "0"
        couponNo = intent.getStringExtra("couponNo")
        isViewDetail = intent.getBooleanExtra("isViewDetail", false)
        isEdit = intent.getBooleanExtra("isEdit", false)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        refreshLayout = PullRefreshLayoutImpl(mRefreshLayout).apply {
            // A pull refresh reloads with the same coupon number as the first load.
            onHeaderRefreshListener = { mPresenter.getJoinCircleInfo(gid, couponNo) }
        }
        // The preview modes hide the bottom bar, and with it the join button.
        if (isViewDetail || isEdit) {
            ll_bottom.gone()
        }
        btn_join.setOnClickListener { onJoinClick() }
        // The first load is not started by a pull, so the animation is started by hand;
        // endRefreshAnimation stops it.
        refreshLayout?.beginRefreshAnimation()
        mPresenter.getJoinCircleInfo(gid, couponNo)
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle(if (isViewDetail || isEdit) "圈子资料" else "加入圈子")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    fun setJoinCircleInfo(result: JoinCircleInfoB) {
        circleInfoB = result
        iv_circle_avatar.loadUrlByRound(result.headerUrl, 10)
        tv_circle_name.text = result.name
        tv_circle_owner.text = "圈主：${result.groupAdminName ?: ""}"
        tv_circle_info.text = buildString {
            // For example, "12位成员 · 30条内容", followed by createByAgo when it is not empty.
            append("${result.memberNum}位成员 · ${result.contentCnt}条内容")
            if (result.createByAgo.isNotEmpty()) append(" · ${result.createByAgo}")
        }
        tv_circle_intro.text = result.intro ?: ""
        showIntroImages(result)
        showInviter(result)
        showCoupon(result)

        tv_price.text = result.getFeeText()
        // The order matters. Members always get "进入圈子" even while joining is paused, and a pause
        // overrides "申请加入".
        when {
            isMember(result.userRole) -> btn_join.text = "进入圈子"
            result.joinForbidden == 1 -> {
                btn_join.text = "暂停加入"
                btn_join.isEnabled = false
            }
            result.applyJoin == 1 -> btn_join.text = "申请加入"
            else -> btn_join.text = "加入圈子"
        }
    }

    private fun showIntroImages(result: JoinCircleInfoB) {
        ll_intro_images.removeAllViews()
        val width = resources.displayMetrics.widthPixels - dip2px(32f)
        result.groupInfoImgList2?.forEach { image ->
            val height = if (image.width > 0 && image.height > 0) width * image.height / image.width else ViewGroup.LayoutParams.WRAP_CONTENT
            val imageView = ImageView(this).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height).apply {
                    topMargin = dip2px(8f)
                }
                adjustViewBounds = true
                scaleType = ImageView.ScaleType.FIT_CENTER
            }
            ll_intro_images.addView(imageView)
            imageView.loadUrl(image.url)
        }
    }

    private fun showInviter(result: JoinCircleInfoB) {
        // Without an inviter nickname the inviter row is hidden.
        if (result.inviterNickname.isEmpty()) {
            ll_inviter.gone()
            return
        }
        ll_inviter.visible()
        iv_inviter_avatar.loadAvatar(result.inviterPhoto)
        tv_inviter_name.text = "${result.inviterNickname} 邀请你加入"
    }

    private fun showCoupon(result: JoinCircleInfoB) {
        val coupon = result.couponInfo
        if (coupon == null) {
            ll_coupon.gone()
            return
        }
        ll_coupon.visible()
        // toInt() drops the fraction, so 9.9 is shown as "立减￥9".
        tv_coupon.text = "${coupon.couponTypeStr} 立减￥${coupon.amount.toInt()}"
        ll_coupon.setOnClickListener {
            JoinCircleCouponDialog.getNewInstance(coupon).show(this)
        }
        // A coupon link opens the coupon once, on the first load.
        if (!couponDialogShown && couponNo != null && !isViewDetail && !isEdit) {
            couponDialogShown = true
            JoinCircleCouponDialog.getNewInstance(coupon).show(this)
        }
    }

    private fun isMember(role: Int): Boolean {
        // Any role code from OWNER to BLOCK inclusive counts as a member, so BLOCK counts too.
        return role >= ROLE.OWNER.code && role <= ROLE.BLOCK.code
    }

    private fun onJoinClick() {
        // Taps do nothing until the profile has loaded.
        val info = circleInfoB ?: return
        if (isMember(info.userRole)) {
            jumpToCircleDetail()
            return
        }
        // This repeats the disabled button's rule in case the click still arrives.
        if (info.joinForbidden == 1) {
            return
        }
        mPresenter.getFeeTips(gid, 0, btn_join, info.applyJoin == 1)
    }

    fun showJoinCircleDialog(tips: FeeTipsB, needApply: Boolean) {
        val info = circleInfoB ?: return
        joinCircleDialog = (JoinCircleDialog.newInstance(info, tips, needApply).show(this) as JoinCircleDialog).also { dialog ->
            dialog.joinCircleListener = { button, auditContent, auditImage, feeText ->
                // An application picture that has not finished uploading is sent as none.
                val image = auditImage?.takeIf { it.isNotEmpty() }
                if (info.type == 1) {
                    // Type 1 takes the paid path. The fee text is kept in payAmount so a retry can
                    // reuse it.
                    payAmount = feeText ?: ""
                    // The circle's own coupon wins when it has a number; the link's coupon is only
                    // the fallback.
                    val coupon = info.couponInfo?.couponNo?.takeIf { it.isNotEmpty() } ?: couponNo
                    mPresenter.joinCircle4Pay(gid, button, inviterUid, auditContent, image, coupon, payAmount)
                } else {
                    mPresenter.joinCircle4Free(gid, button, inviterUid, auditContent, image)
                }
            }
        }
    }

    /**
     * Joined: the circle lists refresh, the circle opens and this page closes with RESULT_OK.
     */
    fun jumpToCircleDetail() {
        // This can run from the pay callback after state is saved, so the dialog is dismissed
        // allowing state loss.
        joinCircleDialog?.dismissAllowingStateLoss()
        joinCircleDialog = null
        // The event is posted before leaving so circle lists refresh with the new membership.
        EventBusPro.post(RefreshCircleListEvent(gid, true))
        UIHelper.gotoCircleDetailActivity(this, gid)
        setResult(Activity.RESULT_OK)
        finish()
    }

    fun endRefreshAnimation() {
        refreshLayout?.endRefreshAnimation()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayCallBack(event: PayEventB) {
        // Codes 0 and 9000 are both taken as success. Codes -1 and -2 offer a retry with the
        // stored amount. Any other code is ignored.
        when (event.errorCode) {
            -1, -2 -> PayRetryDialog { mPresenter.retryJoinCircle4Pay(payAmount) }.show(this)
            0, 9000 -> {
                showToastSuccess("加入成功")
                jumpToCircleDetail()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The application picture is picked through this activity; the open dialog takes it.
        joinCircleDialog?.onActivityResult(requestCode, resultCode, data)
    }
}
