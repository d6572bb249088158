/*
 * Shows the screen after a gift card purchase and offers two actions: sharing the card as a WeChat
 * web link, or opening the gift card screen. The purchased card and its number both come from the
 * launching intent, and the button listeners set up in afterViewAttach capture them.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import com.umeng.socialize.bean.SHARE_MEDIA
import com.pelvovel.repository.bean.circle.GiftCardShopB
import com.pelvovel.sharesdk.ShareCenter
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.utils.WebStatics
import kotlinx.android.synthetic.main.activity_buy_gift_card_success.*

class BuyGiftCardSuccessActivity : BaseViewActivity() {
    override fun getLayoutResID() = R.layout.activity_buy_gift_card_success


    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolbar()
        // The intent must carry the card as a Serializable under "giftCardInfo"; its group name
        // and header URL are passed into the share call.
        val giftCardInfo = intent.getSerializableExtra("giftCardInfo") as GiftCardShopB

        // A missing "cardNum" becomes an empty string, and the share page link is still built from
        // it.
        val cardNum = intent.getStringExtra("cardNum") ?: ""
        tv_to_give.setOnClickListener {
            // Shares a web page for this card number, with a message that starts with the current
            // user's nickname.
            ShareCenter.shareWeb(
                this, WebStatics.getGiftCardSharePage(cardNum),
                    UserCenter.getUserInfo()?.nickname + "赠送了你一张入圈礼品卡",
                    giftCardInfo.groupName!!, giftCardInfo.groupHeaderUrl!!, SHARE_MEDIA.WEIXIN
            )
        }

        tv_to_view.setOnClickListener {
            // The flag passed here is true.
            UIHelper.gotoGiftCardActivity(this, true)
        }
    }


    // Gives the status bar and toolbar a white background, and sets the title and a dark back
    // arrow.
    private fun initToolbar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setBackground(R.color.white)
            .setTitle("购买礼品卡")
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }


}
