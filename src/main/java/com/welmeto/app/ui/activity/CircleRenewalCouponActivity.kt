/*
 * Shows a coupon-discounted renewal for one circle and sends the user on to payment. The circle
 * and coupon number come from the launching intent, and the renewal details are then fetched by
 * gid and coupon. Each view is filled only after that request succeeds. Tapping renew builds a
 * request body, keeps it for retries, and opens payment-type selection with the discounted price.
 * A pay-result event on the main thread either completes the flow or offers a retry that reuses
 * the kept body.
 */
package com.welmeto.app.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.circle.RenewInfoB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.BaseClickSpan
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_03
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_06
import com.pelvovel.universalib.ktx.appendSpan
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.pelvovel.universalib.ktx.toJson
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.AppData
import com.welmeto.app.R
import com.welmeto.app.backend.event.PayEventB
import com.welmeto.app.backend.event.RefreshCircleListEvent
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BaseEventActivity
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.dialog.PayRetryDialog
import java.math.BigDecimal
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 优惠券续费
 *
 */
class CircleRenewalCouponActivity : BaseEventActivity() {

    /**
     * Read from the intent in beforeViewAttach, which must run before afterViewAttach reads its
     * gid.
     */
    private lateinit var circleInfo: CircleInfoB
    /**
     * Kept so a retry resends the same body instead of building a new one.
     */
    private var lastPayRequest: RequestBodyHelper? = null
    /**
     * Stays null until the fetch succeeds, so the payment calls fall back to a price of "0" and a
     * false last flag.
     */
    private var renewInfo: RenewInfoB? = null
    /**
     * Empty when the intent has no coupon extra; the same value goes to the details lookup and to
     * the payment body.
     */
    private var couponNo = ""

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        circleInfo = intent.getSerializableExtra("circleInfo") as CircleInfoB
        couponNo = intent.getStringExtra("couponNo") ?: ""
    }

    /**
     * Only the toolbar is set here; all other views wait for the getRenewInfo callback.
     */
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        getRenewInfo(circleInfo.gid)
    }

    private fun initToolBar() {
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("优惠券续费")
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private fun getRenewInfo(gid: Int) {
        RepositoryFactory.remote().circle()
            .getRenewInfo(gid, couponNo)
            .subscribe(object : OnRequestObserver<RenewInfoB>(this) {
                // Stores the result first so renewCircle and retryRenewCircle can read its price
                // and merchant flag later.
                override fun onSucceed(result: RenewInfoB?): Boolean {
                    renewInfo = result
                    initView(result!!)
                    return true
                }
            })
    }

    @SuppressLint("SetTextI18n")
    private fun initView(result: RenewInfoB) {
        val ivAvatar = findViewById<ImageView>(R.id.iv_avatar)
        ivAvatar.loadUrlByRound(result.headerUrl, 10)

        // View.foreground exists only from API 23, so older devices show the rounded avatar with
        // no white border.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById<ImageView>(R.id.iv_avatar).foreground = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setStroke(dip2px(this@CircleRenewalCouponActivity, 1f), 0xFFFFFFFF.toInt())
                cornerRadius = dip2px(
                    this@CircleRenewalCouponActivity,
                    10f
                ).toFloat()
            }
        }

        findViewById<TextView>(R.id.tv_circle_name).text = result.groupName
        // The current expiry comes from the intent's circleInfo, while the post-renewal expiry
        // below comes from the fetched result.
        findViewById<TextView>(R.id.tv_master_name).text =
            "${result.myNickname} · ${second2TimeFormat(
                circleInfo.expireTime,
                DATE_FORMAT_TYPE_06
            )}到期"
        findViewById<TextView>(R.id.tv_renew_arrive_time).text = "续费后到期时间： " + result.renewInfo?.let {
            second2TimeFormat(it.expireTime, DATE_FORMAT_TYPE_03)
        }

        // Trailing zeros are stripped and the plain form is kept, so "19.900" shows as 19.9 and
        // "20.00" as 20, not 2E+1; a missing value shows 0.
        findViewById<TextView>(R.id.tv_price).text = SpannableStringBuilder()
            .appendSpan(
                BigDecimal(result.couponInfo?.after ?: "0").stripTrailingZeros().toPlainString(),
                AbsoluteSizeSpan(32, true),
                StyleSpan(Typeface.BOLD)
            )
            .append("元")
            .append(circleInfo.feeTypeStr)

        findViewById<TextView>(R.id.tv_origin_price).apply {
            // Draws the original price struck through, next to the discounted one.
            paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            text = "原价" + BigDecimal(
                result.couponInfo?.before ?: "0"
            ).stripTrailingZeros().toPlainString() + '元' + this@CircleRenewalCouponActivity.circleInfo.feeTypeStr
        }


        findViewById<TextView>(R.id.tv_renewal_btn).setOnClickListener {
            renewCircle(circleInfo.gid)
        }

        loadFeeTips(result.notice!!)
    }

    /**
     * The last argument is true only when isWeixinMerchantId is 0; if renewInfo is still null,
     * null == 0 is false.
     */
    private fun renewCircle(gid: Int) {
        val requestBodyHelper = RequestBodyHelper()
            .addRaw("id", gid)
            .addRaw("from", 1)
            .addRaw("jisuApp", 1)
            .addRaw("couponNo", couponNo)
        // Saved before leaving the screen, because the pay result comes back later as an event.
        lastPayRequest = requestBodyHelper

        UIHelper.gotoPaymentTypeSelectActivity(
            this,
            PaymentTypeSelectActivity.PaymentType.RENEW_CIRCLE,
            BigDecimal(renewInfo?.couponInfo?.after ?: "0").stripTrailingZeros().toPlainString(),
            (requestBodyHelper.mRawJson?.toJson() ?: ""),
            renewInfo?.isWeixinMerchantId == 0
        )
    }

    private fun retryRenewCircle() {
        val requestBodyHelper = lastPayRequest ?: return
        // This changes the stored helper in place, so every later retry also carries failed = 1.
        requestBodyHelper.addRaw("failed", 1)

        UIHelper.gotoPaymentTypeSelectActivity(
            this,
            PaymentTypeSelectActivity.PaymentType.RENEW_CIRCLE,
            BigDecimal(renewInfo?.couponInfo?.after ?: "0").stripTrailingZeros().toPlainString(),
            (requestBodyHelper.mRawJson?.toJson() ?: ""),
            renewInfo?.isWeixinMerchantId == 0
        )
    }

    /**
     * Joins the tips with newlines, with none after the last. Only the first two entries get
     * styling, and an empty list leaves the hint text empty.
     */
    fun loadFeeTips(tips: List<String>) {
        val textView = SpannableStringBuilder()
        for (i in tips.indices) {
            when (i) {
                0 -> {
                    val spannable = SpannableStringBuilder(tips[i])
                    // If the marker is not found, indexOf gives -1 and the line is appended
                    // unstyled.
                    spannable.indexOf("有效期：")
                        .takeIf { it != -1 }
                        ?.let {
                            val end = spannable.length
                            // The span starts at it + 4, the marker's length, so only the text
                            // after the marker turns red, up to the end of the line.
                            spannable.setSpan(
                                ForegroundColorSpan(
                                    ContextCompat.getColor(context, R.color.colorRed)
                                ), it + 4, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    textView.append(spannable)
                }
                1 -> {
                    val spannable = SpannableStringBuilder(tips[i])
                    spannable.indexOf("《")
                        .takeIf { it != -1 }
                        ?.let {
                            // The end is one past the first closing bracket, so both brackets are
                            // part of the clickable range; it assumes that bracket comes after the
                            // opening one.
                            spannable.setSpan(object :
                                BaseClickSpan(ContextCompat.getColor(context, R.color.colorTextBlue)) {
                                override fun onClick(widget: View) {
                                    UIHelper.gotoWebViewActivity(
                                        context,
                                        "https://app.example/announcement/4",
                                        "《小红圈用户协议》"
                                    )
                                }
                            }, it, spannable.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    textView.append(spannable)
                }
                else -> {
                    textView.append(tips[i])
                }
            }
            // Comparing against the last index keeps a trailing newline off the hint.
            if (i != tips.size - 1) {
                textView.append("\n")
            }
        }
        findViewById<TextView>(R.id.tv_hint).text = textView
        // Click spans only get taps with a LinkMovementMethod; the transparent highlight hides the
        // pressed background.
        findViewById<TextView>(R.id.tv_hint).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_hint).highlightColor =
            ContextCompat.getColor(context, android.R.color.transparent)
    }

    override fun getLayoutResID() = R.layout.activity_circle_renewal_coupon


    /**
     * Runs on the main thread, so it can toast and start activities directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayCallBack(event: PayEventB) {
        when (event.errorCode) {
            // On 0 or 9000, other circle lists are told to refresh, other activities are closed
            // through AppData, and the circle detail screen opens. RESULT_OK is then set before
            // this screen finishes.
            0, 9000 -> {
                showToastSuccess("续费成功")
                EventBusPro.post(RefreshCircleListEvent())
                AppData.closeActivityWhenRenewalWithCoupon()
                UIHelper.gotoCircleDetailActivity(
                    context,
                    circleInfo.gid,
                    CircleDetailActivity.IntoType.NORMAL,
                    true
                )
                setResult(Activity.RESULT_OK)
                finish()
            }
            -1 -> showRetryDialog()
            -2 -> showRetryDialog()
        }
    }

    private fun showRetryDialog() {
        // The dialog's callback is the only path into retryRenewCircle.
        PayRetryDialog { retryRenewCircle() }.show(this)
    }
}
