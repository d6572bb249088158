/*
 * Binds gift card shop entries to rows with the group image, name and owner, the original join fee
 * struck through, and the gift card price text.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.graphics.Paint
import com.pelvovel.repository.bean.circle.GiftCardShopB
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import kotlinx.android.synthetic.main.item_gift_card_shop.view.*

class GiftCardShopAdapter(context: Context) :
    BaseRecyclerWithFooterAdapter<Any, GiftCardShopB>(context) {
    override fun getItemLayoutRes() = R.layout.item_gift_card_shop

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        val itemView = holder.itemView

        itemView.iv_image.loadUrlByRound(item.groupHeaderUrl, 6)
        itemView.tv_name.text = item.groupName
        itemView.tv_circle_master.text = item.groupOwnerName
        // strike through the original price
        itemView.tv_origin_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        itemView.tv_origin_price.text = "￥${item.joinFee}"
        // Unlike the original price, no currency sign is added here; the value is shown exactly as
        // giftCardFeeStr.toString() gives it.
        itemView.tv_price.text = item.giftCardFeeStr.toString()

    }
}
