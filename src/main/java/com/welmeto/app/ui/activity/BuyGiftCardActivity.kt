/*
 * Shows a gift card for a circle and starts its purchase. The card comes either as a serialized
 * intent extra or, when that is absent, is fetched by its gid. Both paths end by binding the views
 * and then loading the purchase notes. The buy button builds a raw JSON order body and opens the
 * payment type selection screen, and the result returns as a PayEventB on the event bus. Success
 * opens the success page and refreshes gift card orders, while a cancel or failure offers a retry
 * dialog that resends the order with a failed flag.
 */
package com.welmeto.app.ui.activity

import android.graphics.Paint
import android.os.Bundle
import com.pelvovel.repository.bean.circle.GiftCardNoticeB
import com.pelvovel.repository.bean.circle.GiftCardShopB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.toJson
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.R
import com.welmeto.app.backend.event.PayEventB
import com.welmeto.app.backend.event.RefreshGiftCardOrderEventB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseEventActivity
import com.welmeto.app.ui.activity.PaymentTypeSelectActivity.PaymentType.BUY_GIFT
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.dialog.PayRetryDialog
import kotlinx.android.synthetic.main.activity_buy_gift_card.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BuyGiftCardActivity : BaseEventActivity() {

    /**
     * Stays null until the extra is read or the fetch succeeds; buyGiftCard does nothing while it
     * is null.
     */
    private var giftCardInfo: GiftCardShopB? = null

    // 支付成功后传给购买成功页面
    var cardNum = ""

    override fun getLayoutResID(): Int {
        return R.layout.activity_buy_gift_card
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        if (intent.getSerializableExtra("giftCardInfo") == null) {
            // A missing "gid" extra falls back to 0.
            getGiftCardData(intent.getIntExtra("gid", 0))
        } else {
            giftCardInfo = intent.getSerializableExtra("giftCardInfo") as GiftCardShopB
            initView()
            getRule()
        }
    }

    /**
     * 初始化ToolBar
     */
    private fun initToolBar() {
        StatusBarCenter.setColor(getCurrentActivity(), R.color.white)
        ToolBarManager.with(getCurrentActivity(), getContentView())
                .setTitle("购买礼品卡")
                .setBackground(R.color.white)
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    /**
     * 初始化View
     */
    private fun initView() {
        iv_image.loadUrlByRound(giftCardInfo?.groupHeaderUrl, 6)
        tv_name.text = giftCardInfo?.groupName
        tv_circle_master.text = giftCardInfo?.groupOwnerName
        // Assigning flags replaces every existing paint flag, so anti-aliasing is set again along
        // with the strike-through.
        tv_origin_price.paint.flags = Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
        // The join fee is the crossed-out original price, and the gift card fee string below it is
        // the price shown.
        tv_origin_price.text = "￥${giftCardInfo?.joinFee}"
        tv_price.text = "${giftCardInfo?.giftCardFeeStr}"
        tv_join.setOnClickListener { buyGiftCard() }
    }

    /**
     * 获取购买说明
     */
    private fun getRule() {
        RepositoryFactory.remote().circle().getGiftCardBuyNotice().subscribe(object : OnRequestObserver<GiftCardNoticeB>(this) {
            override fun onSucceed(result: GiftCardNoticeB?): Boolean {
                val builder = StringBuilder()
                // Notes are joined with a blank line between entries, so ["a","b","c"] becomes
                // "a\n\nb\n\nc"; a null result or list leaves the rule text empty.
                result?.list?.let { list ->
                    for (p in 0 until list.size) {
                        builder.append(list[p])
                        if (p != list.size - 1) {
                            builder.append("\n\n")
                        }
                    }
                }
                tv_rule.text = builder.toString()
                return true
            }
        })
    }

    /**
     * 获取礼品卡信息
     */
    private fun getGiftCardData(gid: Int) {
        RepositoryFactory.remote().circle().getGiftCardData(gid).subscribe(object : OnRequestObserver<GiftCardShopB>(this) {
            override fun onSucceed(result: GiftCardShopB?): Boolean {
                giftCardInfo = result
                // Binding must come after the assignment, since initView reads giftCardInfo.
                initView()
                getRule()
                return true
            }
        })
    }

    /**
     * 购买礼品卡
     * @param isRetry 标记是否重试
     */
    private fun buyGiftCard(isRetry: Boolean = false) {
        // Guards against a press before the card data is available.
        if (giftCardInfo == null) {
            return
        }
        val jsonObject = RequestBodyHelper()
                .addRaw("gid", giftCardInfo!!.gid)
                .addRaw("from", "1")
                .addRaw("jisuApp", 1)
                .also {
                    // Only a retry from the dialog adds "failed" set to 1.
                    if (isRetry) {
                        it.addRaw("failed", 1)
                    }
                }
                .mRawJson
        val audioURL = jsonObject?.toJson() ?: ""
        // The fee falls back to an empty string, and the last argument is true only when
        // isWeixinMerchantId is 0.
        UIHelper.gotoPaymentTypeSelectActivity(this, BUY_GIFT, giftCardInfo?.giftCardFee
                ?: "", audioURL, giftCardInfo?.isWeixinMerchantId == 0)
    }

    // 支付回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayCallBack(event: PayEventB) {
        // 0 and 9000 both count as success; -2 and -1 both lead to the retry dialog, and other
        // codes are ignored.
        when (event.errorCode) {
            0, 9000 -> {
                // giftCardInfo is asserted non-null here, and cardNum is passed as it currently
                // stands.
                UIHelper.gotoBuyGiftCardSuccessActivity(this, giftCardInfo!!, cardNum)
                EventBusPro.post(RefreshGiftCardOrderEventB())
                finish()
            }
            -2 -> {
                showRetryDialog()
            }
            -1 -> {
                showRetryDialog()
            }
        }
    }

    private fun showRetryDialog() {
        // The dialog's action calls buyGiftCard(true), so each retry goes back through the payment
        // screen with the failed flag set.
        val payRetryDialog = PayRetryDialog({
            buyGiftCard(true)
        })
        payRetryDialog.show(this)
    }

}
