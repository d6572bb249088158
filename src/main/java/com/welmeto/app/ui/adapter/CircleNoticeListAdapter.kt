/*
 * Lists a circle's notices: each row shows the formatted time, a newest or earlier label taken
 * from isNewestNotice, and the content. The content is prefixed with markers for pictures and
 * attachments. The footer is removed from layout when the base adapter's mState is Hide and shown
 * otherwise.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.widget.TextView
import com.pelvovel.repository.bean.circle.CircleNoticeB
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.second2AllFormat
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter

class CircleNoticeListAdapter(context: Context) : BaseRecyclerWithFooterAdapter<Any, CircleNoticeB>(context) {

    /**
     * Content is built as picture marker, then file marker, then text: picStatic 1, attachStatus 1
     * and content "abc" give "[图片][文件]abc", and a flag of any value other than 1 drops its marker.
     */
    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val bean = getItem(position)
        holder.itemView.run {
            //时间
            findViewById<TextView>(R.id.tv_time).text = bean.time.second2AllFormat()
            //标签
            findViewById<TextView>(R.id.tv_state).text = if (bean.isNewestNotice) {
                "最新公告"
            } else {
                "更早公告"
            }
            //内容
            findViewById<TextView>(R.id.tv_content).text = "${if (bean.picStatic == 1) "[图片]" else ""}${if (bean.attachStatus == 1) "[文件]" else ""}${bean.content}"
        }
    }

    override fun footerViewChange(holder: BaseRecyclerViewHolder) {
        // gone() also frees the footer's space, so a hidden footer leaves no blank gap under the
        // list.
        if (mState == State.Hide) holder.itemView.gone() else holder.itemView.visible()
    }

    override fun getFooterLayoutRes(): Int = R.layout.footer_circle_notice_list
    override fun getItemLayoutRes(): Int = R.layout.item_circle_notice_list
}
