/*
 * Binds gift card orders to rows showing the group image, name, owner and card fee; tapping a row
 * opens the card detail screen. The row's look depends on cardStatus. Only status 0 shows the
 * share button. Statuses 0 and 2 use dark text with a red price, statuses 1 and 3 grey everything,
 * and each status sets its own tag icon. On API 23 and above each branch also puts a rounded
 * foreground over the image: transparent for 0 and 2, half white for 1 and 3. Sharing sends a web
 * page built from the card number to WeChat, with the current user's nickname in the title.
 */
package com.welmeto.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Build
import com.umeng.socialize.bean.SHARE_MEDIA
import com.pelvovel.repository.bean.circle.GiftCardOrderB
import com.pelvovel.sharesdk.ShareCenter
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.utils.WebStatics
import kotlinx.android.synthetic.main.item_gift_card_order.view.*

class GiftCardOrderAdapter(mContext: Context) :
    BaseRecyclerWithFooterAdapter<Any, GiftCardOrderB>(mContext) {
    override fun getItemLayoutRes() = R.layout.item_gift_card_order

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        val itemView = holder.itemView

        itemView.iv_image.loadUrlByRound(item.groupHeaderUrl, 6)
        itemView.tv_name.text = item.groupName
        itemView.tv_circle_master.text = item.groupOwnerName
        // The fee is prefixed with the yuan sign, so a giftCardFee of 9.9 shows as ￥9.9.
        itemView.tv_price.text = "￥${item.giftCardFee}"
        itemView.setOnClickListener { UIHelper.gotoGiftCardDetailActivity(itemView.context, item) }

        // The listener is set on every bind whatever the status, but the button is visible only
        // for status 0. cardNo, groupName and groupHeaderUrl must be non-null when tapped or the
        // assertions throw, and the row's context must be an Activity.
        itemView.tv_to_share.setOnClickListener {
            ShareCenter.shareWeb(
                itemView.context as Activity,
                WebStatics.getGiftCardSharePage(item.cardNo!!),
                "${UserCenter.getUserInfo()?.nickname}赠送了你一张入圈礼品卡",
                item.groupName!!,
                item.groupHeaderUrl!!,
                SHARE_MEDIA.WEIXIN
            )
        }

        // Each of the four branches sets the share visibility, the tag, all three text colors and
        // the overlay, so a reused row that changes status is fully restyled.
        when (item.cardStatus) {
            0 -> {
                itemView.tv_to_share.visible()
                itemView.iv_tag.setImageResource(R.drawable.ic_gift_card_unuse)
                itemView.tv_name.setTextColor(0xFF2C2D31.toInt())
                itemView.tv_circle_master.setTextColor(0xFF979797.toInt())
                itemView.tv_price.setTextColor(0xFFFA3232.toInt())
                // View.foreground on ordinary views exists only from API 23, so older devices get
                // no overlay.
                if (Build.VERSION.SDK_INT >= 23) {
                    itemView.iv_image.foreground = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        // The 6dp radius is converted to pixels and uses the same 6 as the image
                        // rounding call above.
                        cornerRadius = itemView.context.dip2px(6f).toFloat()
                        // 0xFFFFFF has alpha 0, so this overlay is fully transparent and the image
                        // shows unchanged; setting it still replaces a faded overlay left on a
                        // recycled row.
                        setColor(0xFFFFFF.toInt())
                    }
                }
            }
            // Greyed style: share hidden and all three texts set to light grey.
            1 -> {
                itemView.tv_to_share.gone()
                itemView.iv_tag.setImageResource(R.drawable.ic_gift_card_used)
                itemView.tv_name.setTextColor(0xFFCCCCCC.toInt())
                itemView.tv_circle_master.setTextColor(0xFFCCCCCC.toInt())
                itemView.tv_price.setTextColor(0xFFCCCCCC.toInt())
                if (Build.VERSION.SDK_INT >= 23) {
                    itemView.iv_image.foreground = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        cornerRadius = itemView.context.dip2px(6f).toFloat()
                        // 0x80FFFFFF is white at alpha 128, about half opacity, which fades the
                        // image.
                        setColor(0x80FFFFFF.toInt())
                    }
                }
            }
            // Same text colors and transparent overlay as status 0, but with the share button
            // hidden and a different tag.
            2 -> {
                itemView.tv_to_share.gone()
                itemView.iv_tag.setImageResource(R.drawable.ic_gift_card_lock)
                itemView.tv_name.setTextColor(0xFF2C2D31.toInt())
                itemView.tv_circle_master.setTextColor(0xFF979797.toInt())
                itemView.tv_price.setTextColor(0xFFFA3232.toInt())
                if (Build.VERSION.SDK_INT >= 23) {
                    itemView.iv_image.foreground = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        cornerRadius = itemView.context.dip2px(6f).toFloat()
                        setColor(0xFFFFFF.toInt())
                    }
                }
            }
            // Same greyed text and half-white overlay as status 1, with its own tag icon.
            3 -> {
                itemView.tv_to_share.gone()
                itemView.iv_tag.setImageResource(R.drawable.ic_gift_card_refund)
                itemView.tv_name.setTextColor(0xFFCCCCCC.toInt())
                itemView.tv_circle_master.setTextColor(0xFFCCCCCC.toInt())
                itemView.tv_price.setTextColor(0xFFCCCCCC.toInt())
                if (Build.VERSION.SDK_INT >= 23) {
                    itemView.iv_image.foreground = GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        cornerRadius = itemView.context.dip2px(6f).toFloat()
                        setColor(0x80FFFFFF.toInt())
                    }
                }
            }
        }
    }
}
