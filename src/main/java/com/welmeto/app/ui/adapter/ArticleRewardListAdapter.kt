/*
 * Binds each reward record to one row, showing the giver's round-cropped avatar, nickname, the
 * amount rewarded and when it was given. Row data comes from getItem(position), and the layout
 * comes from getItemLayoutRes.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.pelvovel.repository.bean.post.ArticleRewardItemB
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.ktx.second2AllFormat
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.R
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter

class ArticleRewardListAdapter(context: Context) : BaseRecyclerWithFooterAdapter<BaseB, ArticleRewardItemB>(context) {
    override fun getItemLayoutRes(): Int = R.layout.list_article_reward

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val itemData = getItem(position)
        var itemView = holder.itemView

        itemView
            .findViewById<ImageView>(R.id.iv_avatar)
            .loadUrlByCircle(itemData.photoUrl)

        itemView.findViewById<TextView>(R.id.tv_name).text = itemData.nickname
        // The fee is inserted as-is after the currency sign, with no rounding or formatting.
        itemView.findViewById<TextView>(R.id.tv_reward_price).text = "赞赏了￥${itemData.fee}"
        // The record's time is handed to second2AllFormat to produce the displayed text.
        itemView.findViewById<TextView>(R.id.tv_time).text = second2AllFormat(itemData.time)
    }
}
