/*
 * Shows one gift card order passed in through the launching Intent and lets the user share or
 * refund it. The order is read lazily from the extras, then afterViewAttach sets up the toolbar
 * and fills the views in that order. The share and refund buttons are wired only when the card's
 * status is 0. Confirming the refund dialog hands the request to the presenter, and refundSuccess
 * is the callback that closes the screen.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.umeng.socialize.bean.SHARE_MEDIA
import com.pelvovel.repository.bean.circle.GiftCardOrderB
import com.pelvovel.sharesdk.ShareCenter
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_03
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshGiftCardOrderEventB
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.GiftCardDetailPresenter
import com.welmeto.app.utils.WebStatics
import com.welmeto.app.view.dialog.TwoBtnDialog

class GiftCardDetailActivity : MVPBaseActivity<GiftCardDetailActivity, GiftCardDetailPresenter>() {

    /**
     * Read on first access under the "giftCardInfo" key; a missing extra makes the non-null cast
     * throw, so every launcher must supply a serialized GiftCardOrderB.
     */
    private val giftCardInfo by lazy {
        intent.getSerializableExtra("giftCardInfo") as GiftCardOrderB
    }

    /**
     * The toolbar goes first so the white status bar and title are in place before the order
     * fields are bound.
     */
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        setGiftCardOrderDetail()
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("礼品卡")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    fun setGiftCardOrderDetail(){
        // The second argument is the corner radius for the rounded header image.
        findViewById<ImageView>(R.id.iv_image).loadUrlByRound(giftCardInfo.groupHeaderUrl, 6)
        findViewById<TextView>(R.id.tv_circle_name).text = giftCardInfo.groupName
        findViewById<TextView>(R.id.tv_circle_master).text = giftCardInfo.groupOwnerName
        // Prefixes the fee with a yuan sign, so a fee of 99 is shown as "￥99".
        findViewById<TextView>(R.id.tv_price).text = "￥"+giftCardInfo.giftCardFee
        // buyTime is treated as seconds and formatted with the shared DATE_FORMAT_TYPE_03 pattern.
        findViewById<TextView>(R.id.tv_time).text = giftCardInfo.buyTime.second2TimeFormat(DATE_FORMAT_TYPE_03)
        // Status 0 hides the disabled label and shows the action row; 1, 2 and 3 do the reverse
        // and set the label's text. Any other value leaves both views as the layout inflates them.
        when(giftCardInfo.cardStatus){
            0->{
                findViewById<TextView>(R.id.tv_disable_btn).gone()
                findViewById<LinearLayout>(R.id.ll_action).visible()
                findViewById<TextView>(R.id.tv_to_share).setOnClickListener(object:View.OnClickListener{
                    override fun onClick(v: View?) {
                        // The card number, group name and header URL are asserted non-null here,
                        // so sharing throws if any of them is missing; the share targets WeChat
                        // only.
                        ShareCenter.shareWeb(this@GiftCardDetailActivity,
                            WebStatics.getGiftCardSharePage(giftCardInfo.cardNo!!),
                            UserCenter.userInfo?.nickname + "赠送了你一张入圈礼品卡",
                            giftCardInfo.groupName!!,
                            giftCardInfo.groupHeaderUrl!!,
                            SHARE_MEDIA.WEIXIN
                        )
                    }
                })
                findViewById<TextView>(R.id.tv_to_refund).setOnClickListener(object:View.OnClickListener{
                    override fun onClick(v: View?) {
                        showRefundDialog(giftCardInfo.cardId)
                    }
                })
            }
            1->{
                findViewById<TextView>(R.id.tv_disable_btn).visible()
                findViewById<LinearLayout>(R.id.ll_action).gone()
                findViewById<TextView>(R.id.tv_disable_btn).text = "已使用"
            }
            2->{
                findViewById<TextView>(R.id.tv_disable_btn).visible()
                findViewById<LinearLayout>(R.id.ll_action).gone()
                findViewById<TextView>(R.id.tv_disable_btn).text = "已锁定"
            }
            3->{
                findViewById<TextView>(R.id.tv_disable_btn).visible()
                findViewById<LinearLayout>(R.id.ll_action).gone()
                findViewById<TextView>(R.id.tv_disable_btn).text = "已退款"
            }
        }
    }

    /**
     * Builds a two-button confirmation dialog; only the positive button triggers a refund.
     */
    private fun showRefundDialog(cardId: String) {
        val dialog = TwoBtnDialog()
        dialog.transmit("提示", "礼品卡退款后将无法使用，是否确认退款？")
        dialog.negativeBtn("取消")
        dialog.positiveBtn("确认")
        dialog.setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
            override fun onNegative(dialog: BaseDialog) {
                super.onNegative(dialog)
            }

            override fun onPositive(dialog: BaseDialog) {
                // Hands the refund to the presenter, which is expected to call refundSuccess on
                // success.
                mPresenter.refund(giftCardInfo.cardId)
            }
        })
        dialog.show(this)
    }

    /**
     * Posts a refresh event so other screens holding gift card orders can reload, then finishes
     * this activity.
     */
    fun refundSuccess(){
        toast("退款申请提交成功")
        EventBusPro.post(RefreshGiftCardOrderEventB())
        finish()
    }

    /**
     * Supplies the layout that the base activity inflates before afterViewAttach runs.
     */
    override fun getLayoutResID(): Int {
        return R.layout.activity_gift_card_detail
    }

}
