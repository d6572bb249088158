/*
 * Shows the results of a search inside a circle, one row per match. The matched HTML is coloured
 * at keyWord, and the row shows the author and a formatted time, plus icons for attachment,
 * picture and reply. Tapping the text passes the item to onItemClick.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import com.pelvovel.repository.bean.SearchInCircleB
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_03
import com.pelvovel.universalib.ktx.dyeByKeyword
import com.pelvovel.universalib.ktx.hideAllViews
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.pelvovel.universalib.ktx.setHtml
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.R
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import kotlinx.android.synthetic.main.list_circle_innner_search_post_item.view.*

/**
 * 帖子 内内容搜索
 */

class PostSearchListAdapter(
        mContext: Context) :
        BaseRecyclerWithFooterAdapter<BaseB, SearchInCircleB.ContentListBean>(mContext) {

    // Must be set before rows bind; an empty string is passed straight to dyeByKeyword.
    var keyWord = ""

    override fun getItemLayoutRes(): Int {
        return R.layout.list_circle_innner_search_post_item
    }

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.apply {
            // Rows are recycled, so all three type icons are hidden first; the checks below only
            // turn them on.
            this.hideAllViews(iv_type_reply, iv_type_file, iv_type_image)
            // The HTML is rendered before dyeing, so the keyword colour is applied to the text the
            // user sees.
            tv_content.setHtml(item.searchResult)
            //处理Html并且标色
            tv_content.dyeByKeyword(keyWord, R.color.colorRed)
            //这里显示回复人 昵称 与时间
            tv_remark.text = item.nickname + " " + item.time.second2TimeFormat(DATE_FORMAT_TYPE_03)
            //附件状态
            if (item.attachStatus == 1) {
                this.iv_type_file.visible()
            }
            //图片状态
            if (item.picStatus == 1) {
                this.iv_type_image.visible()
            }
            //只有回复时显示
            if (item.type == 2) {
                this.iv_type_reply.visible()
            }

            //点击事件
            tv_content.setOnClickListener {
                // Only the content text is clickable, not the whole row.
                onItemClick?.invoke(item, position)
            }
        }
    }

}
