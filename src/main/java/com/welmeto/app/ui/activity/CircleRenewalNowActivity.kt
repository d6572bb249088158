/*
 * Shows a circle-renewal screen for the CircleInfoB passed in the intent, asks the presenter for
 * renewal info and renders the user header, join and expiry dates, fee, renewal state, notice
 * lines and an optional coupon card. circleInfo must be read in beforeViewAttach before
 * afterViewAttach sends the request that uses its gid. A renewal needs a confirmation in a hint
 * dialog, and payment results arrive as EventBus events that either offer a retry or fetch the
 * circle info again. refreshExpireTime re-renders with the cached renewInfo, so it works only
 * after initRenewInfo has run at least once.
 */
package com.welmeto.app.ui.activity

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.circle.RenewInfoB
import com.pelvovel.universalib.ktx.BaseClickSpan
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_06
import com.pelvovel.universalib.ktx.appendColorSpan
import com.pelvovel.universalib.ktx.appendSpan
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.R
import com.welmeto.app.backend.event.PayEventB
import com.welmeto.app.backend.event.RefreshCircleInfoEventB
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.MVPEventActivity
import com.welmeto.app.ui.activity.presenter.CircleRenewalNewPresenter
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.dialog.NormalHintDialog
import com.welmeto.app.view.dialog.PayRetryDialog

import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_circle_renewal_now.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CircleRenewalNowActivity : MVPEventActivity<CircleRenewalNowActivity, CircleRenewalNewPresenter>() {

    /**
     * Assigned only in initRenewInfo; refreshExpireTime reads it, so calling that first throws
     * UninitializedPropertyAccessException.
     */
    lateinit var renewInfo: RenewInfoB
    /**
     * Taken from the intent at start and replaced by refreshExpireTime when newer circle data
     * arrives.
     */
    lateinit var circleInfo: CircleInfoB

    override fun getLayoutResID(): Int {
        return R.layout.activity_circle_renewal_now
    }

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // The cast throws if the "circleInfo" extra is missing or of another type, so callers must
        // always supply it.
        circleInfo = intent.getSerializableExtra("circleInfo") as CircleInfoB
        // Registering the presenter here, before the view attaches, lets it see the lifecycle
        // events that follow.
        lifecycle.addObserver(getMPresenter())
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        // The request is keyed by the gid of the circle info read from the intent.
        getMPresenter().getRenewInfo(circleInfo.gid)
    }

    /**
     * Stores the result and rebuilds every view from it and circleInfo; refreshExpireTime calls it
     * again, so texts and click listeners are overwritten rather than added.
     */
    fun initRenewInfo(result: RenewInfoB) {
        renewInfo = result
        val user = UserCenter.getUserInfo()
        // With no logged-in user the avatar and ID views keep whatever they showed before.
        if (user != null) {
            iv_avatar.loadUrlByCircle(user.photoUrl)
            tv_user_id.text = ("ID " + user.uidStr)
        }
        tv_username.text = circleInfo.myNickname
        tv_join_time.text = SpannableStringBuilder("加入时间：")
            .appendColorSpan(circleInfo.joinTime.second2TimeFormat(DATE_FORMAT_TYPE_06), 0xFF2C2D31.toInt())
        // An expireTime of 0 marks a circle with no end date and shows the fixed label instead of
        // a formatted date.
        tv_expire_time.text = SpannableStringBuilder("到期时间：")
            .appendColorSpan(
                if (circleInfo.expireTime == 0L) "永久" else circleInfo.expireTime.second2TimeFormat(DATE_FORMAT_TYPE_06),
                0xFF2C2D31.toInt()
            )
        // The fee is drawn at 32dp in bold, then the currency unit and the fee-type text follow at
        // the view's normal size.
        tv_price.text = SpannableStringBuilder()
            .appendSpan(
                circleInfo.renewFee.toString(),
                AbsoluteSizeSpan(32, true),
                StyleSpan(Typeface.BOLD)
            )
            .append("元")
            .append(circleInfo.feeTypeStr)
        // Only a value of 1 allows renewal; any other value disables the button and shows the
        // renewed state. Only the first branch makes the button visible, so otherwise it keeps its
        // layout visibility.
        if (circleInfo.canRecharge == 1) {
            btn_renewal.isEnabled = true
            tv_renewal_state.text = "未续费"
            tv_renewal_state.setTextColor(0xFF999999.toInt())
            tv_renewal_state.background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setStroke(dip2px(1f), 0xFF999999.toInt())
                cornerRadius = dip2px(2f).toFloat()
            }
            btn_renewal.text = "立即续费"
            visible(btn_renewal)
            btn_renewal.setOnClickListener {
                showRenewalHintDialog()
            }
        } else {
            btn_renewal.isEnabled = false
            tv_renewal_state.setTextColor(0xFFCB6445.toInt())
            tv_renewal_state.text = "已续费"
            tv_renewal_state.background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setStroke(dip2px(1f), 0xFFCB6445.toInt())
                cornerRadius = dip2px(2f).toFloat()
            }
        }
        // notice is required: a null list throws here.
        loadFeeTips(result.notice!!)
        if (circleInfo.couponFlag == 1) {
            // When couponFlag is 1, couponInfo must be present or this throws.
            val couponInfo = result.couponInfo!!
            /**
             * 是否展开
             */
            tv_coupon_expand.setOnClickListener {
                // The label doubles as the state: showing the collapse text means the card is
                // open, so a click passes false and closes it.
                expandCoupon(tv_coupon_expand.text != "收起")
            }
            // Removes trailing zeros: "10.50" becomes "10.5", "20.00" becomes "20" and a null
            // amount shows "0". A non-numeric string throws NumberFormatException.
            tv_coupon_price.text = SpannableStringBuilder()
                .appendSpan(
                    BigDecimal(couponInfo.amount ?: "0").stripTrailingZeros().toPlainString(),
                    AbsoluteSizeSpan(30, true),
                    StyleSpan(Typeface.BOLD)
                )
                .append("元")
            tv_coupon_expire.text = couponInfo.couponExpireStr ?: ""
            tv_coupon_condition.text = couponInfo.couponCondition ?: ""
            cl_coupon.setOnClickListener {
                UIHelper.gotoCircleRenewalCouponActivity(
                    this,
                    circleInfo,
                    couponInfo.couponNo ?: ""
                )
            }
            // The coupon card starts expanded each time the info is rendered.
            expandCoupon(true)
            visible(ll_coupon)
        }
    }

    /**
     * Joins the notice lines with newlines, none after the last; an empty list leaves the hint
     * blank. The first line is coloured red from just after the four-character "有效期：" marker to
     * its end, so "有效期：30天" colours "30天" (offsets 4 to 7). The second line makes its 《…》 title
     * clickable; later lines are plain.
     */
    fun loadFeeTips(tips: List<String>) {
        val builder = SpannableStringBuilder()
        for (index in tips.indices) {
            when (index) {
                0 -> {
                    val spannableString = SpannableStringBuilder(tips[index])
                    val start = spannableString.indexOf("有效期：")
                    if (start != -1)
                        spannableString.setSpan(
                            ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorRed)),
                            start.plus(4),
                            spannableString.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    builder.append(spannableString)
                }
                1 -> {
                    val spannableString = SpannableStringBuilder(tips[index])
                    val start = spannableString.indexOf("《")
                    if (start != -1) {
                        // One is added so the span also covers the closing mark.
                        val end = spannableString.indexOf("》").plus(1)
                        spannableString.setSpan(
                            object : BaseClickSpan(ContextCompat.getColor(context, R.color.colorTextBlue)) {
                                override fun onClick(widget: View) {
                                    UIHelper.gotoWebViewActivity(
                                        context,
                                        "https://m.appsite.example/announcement/4",
                                        "《小红圈用户协议》"
                                    )
                                }
                            },
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    builder.append(spannableString)
                }
                else -> {
                    builder.append(tips[index])
                }
            }
            if (index != tips.size - 1) {
                builder.append("\n")
            }
        }
        tv_hint.text = builder
        // A ClickableSpan gets taps only with LinkMovementMethod set; the transparent highlight
        // hides the pressed-link background.
        tv_hint.movementMethod = LinkMovementMethod.getInstance()
        tv_hint.highlightColor = ContextCompat.getColor(context, android.R.color.transparent)
    }

    /**
     * Switches the label, the arrow icon and the card's visibility together, keeping the label in
     * step with the state read at the toggle.
     */
    private fun expandCoupon(isExpand: Boolean) {
        if (isExpand) {
            tv_coupon_expand.text = "收起"
            tv_coupon_expand.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_circle_detail_renew_coupon_fold,
                0
            )
            visible(cl_coupon)
        } else {
            tv_coupon_expand.text = "查看详情"
            tv_coupon_expand.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_circle_detail_renew_coupon_expand,
                0
            )
            gone(cl_coupon)
        }
    }

    /**
     * The renewal request is sent only from the positive button, after the user has seen the
     * refund and one-renewal notice; the negative button keeps the default behaviour.
     */
    private fun showRenewalHintDialog() {
        NormalHintDialog().apply {
            transmitMessage(
                "为保证用户利益，目前仅支持续费一次；\n" +
                        "续费后，入圈与续费费用原则上都将不予以退还，请谨慎续费。",
                13
            )
            setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
                override fun onNegative(dialog: BaseDialog) {
                    super.onNegative(dialog)
                }

                override fun onPositive(dialog: BaseDialog) {
                    getMPresenter().RenewCircle(circleInfo.gid)
                }
            })
            show(this@CircleRenewalNowActivity)
        }
    }

    /**
     * Sets the status bar colour and the toolbar title and back icon.
     */
    private fun initToolBar() {
        StatusBarCenter.setColor(getCurrentActivity(), R.color.colorBackground)
        ToolBarManager.with(getCurrentActivity(), getContentView())
            .setTitle("圈子续费")
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    /**
     * Runs on the main thread because it touches dialogs and the presenter. Codes -1 and -2 offer
     * a retry, 0 and 9000 fetch the circle info again, and any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayCallBack(event: PayEventB) {
        when (event.errorCode) {
            -1, -2 -> {
                showRetryDialog()
            }
            0, 9000 -> {
                getMPresenter().getCircleInfo(circleInfo.gid)
            }
        }
    }

    /**
     * The retry action calls retryRenewCircle on the presenter and does not show the confirmation
     * dialog again.
     */
    private fun showRetryDialog() {
        PayRetryDialog(
            {
                getMPresenter().retryRenewCircle()
            }
        ).show(this)
    }

    /**
     * Re-renders with the cached renewInfo so the expiry date and renewal state show the new
     * circleInfo, then posts the new info on the event bus for other subscribers.
     */
    fun refreshExpireTime(circleInfo: CircleInfoB) {
        this.circleInfo = circleInfo
        initRenewInfo(renewInfo)
        EventBusPro.post(RefreshCircleInfoEventB(circleInfo))
    }
}
