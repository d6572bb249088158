/*
 * Binds one circle search result per row: it loads the cover, shows the name and owner nickname
 * with the current keyWord passed to dyeByKeyword, and shows a paid-circle icon when type is 1. It
 * adds the member count unless the item hides it, and picks the row's background and divider by
 * its position so that the rows read as one rounded block. The caller must set keyWord before the
 * rows are bound, because itemViewChange reads it each time a row binds.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.text.SpannableStringBuilder

import com.pelvovel.repository.bean.circle.CircleSearchItemB
import com.pelvovel.universalib.ktx.clearDrawables
import com.pelvovel.universalib.ktx.dyeByKeyword
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.setRightDrawable
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.R
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter

import kotlinx.android.synthetic.main.list_circle_search_item.view.*

class CircleSearchAdapter(
        mContext: Context
) : BaseRecyclerWithFooterAdapter<BaseB, CircleSearchItemB>(mContext) {

    // Search text passed to dyeByKeyword for the name and nickname; an empty string is the
    // starting value.
    var keyWord = ""

    // Rows are recycled, so each branch below sets both states of its view (drawable or none, gone
    // or visible). This stops a row from keeping a paid icon or a hidden intro from its previous
    // item.
    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        val itemView = holder.itemView

        // cover
        itemView.iv_cover.loadUrlByRound(item.headerUrl)
        // name
        itemView.tv_name.text = item.name
        itemView.tv_name.dyeByKeyword(keyWord, R.color.colorRed)
        // 是否付费圈子
        if (item.type == 1) {
            itemView.tv_name.setRightDrawable(R.drawable.circlelist_paid_group)
        } else {
            itemView.tv_name.clearDrawables()
        }
        // 圈子简介
        if (item.intro.isEmpty()) {
            itemView.tv_intro.gone()
        } else {
            itemView.tv_intro.visible()
            itemView.tv_intro.text = item.intro
        }
        // 圈主昵称
        itemView.tv_info.text = item.ownerNickname
        // The recolored nickname is wrapped in a SpannableStringBuilder in both branches, so any
        // spans on it are kept when the member count is appended.
        itemView.tv_info.dyeByKeyword(keyWord, R.color.colorRed)
        // 成员数量
        if (item.hideMemberCount == 1) {
            // 不显示
            itemView.tv_info.text = SpannableStringBuilder(itemView.tv_info.text)
        } else {
            // 显示
            itemView.tv_info.text = SpannableStringBuilder(itemView.tv_info.text).append(" · ${item.memberCntStr}已加入")
        }

        // 样式
        val lastIndex = dataList.size - 1
        // The cases are tested in order, so with one item, position 0 takes the top-rounded branch
        // even though it is also lastIndex. With 5 items, position 0 is the top, 4 is the bottom
        // and 1–3 are plain white.
        when (position) {
            0 -> {
                itemView.divider.visible()
                itemView.cl_parent.setBackgroundResource(R.drawable.base_bg_white_6rad_top)
            }
            // Only the last row hides its divider, so no line shows under the rounded bottom.
            lastIndex -> {
                itemView.divider.gone()
                itemView.cl_parent.setBackgroundResource(R.drawable.base_bg_white_6rad_bottom)
            }
            else -> {
                itemView.divider.visible()
                itemView.cl_parent.setBackgroundResource(R.color.white)
            }
        }
    }

    override fun getItemLayoutRes(): Int {
        return R.layout.list_circle_search_item
    }
}
