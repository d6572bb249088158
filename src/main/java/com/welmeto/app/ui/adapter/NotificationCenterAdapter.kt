/*
 * Binds each notification-center entry into a list row: title, formatted creation time, styled
 * message body, optional amount, a detail prompt and an unread dot. itemViewChange runs for each
 * bound position, reads the item through getItem and hands message styling to setContent.
 * setContent picks one of three formatting paths from markers in msg. Each optional view has both
 * its shown and hidden state set, so a recycled row never keeps the previous item's visibility,
 * label or click action.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.pelvovel.repository.bean.message.NotificationCenterListB
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_08
import com.pelvovel.universalib.ktx.dye
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.hideAllViews
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.pelvovel.universalib.ktx.showAllViews
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import com.welmeto.app.utils.AppLinkHelper

class NotificationCenterAdapter(mContext: Context) : BaseRecyclerWithFooterAdapter<Any, NotificationCenterListB>(mContext) {
    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        val itemView = holder.itemView

        itemView.findViewById<TextView>(R.id.tv_title).text = item.title
        itemView.findViewById<TextView>(R.id.tv_time).text = second2TimeFormat(item.createTime, DATE_FORMAT_TYPE_08)

        setContent(itemView.findViewById(R.id.tv_content), item)

        // The amount string is parsed only for the sign test, and the original string is what gets
        // displayed, so "12.50" keeps its formatting.
        if (item.amount.toDouble() > 0) {
            itemView.findViewById<TextView>(R.id.tv_price).text = item.amount
            itemView.findViewById<TextView>(R.id.tv_price).visible()
        } else {
            itemView.findViewById<TextView>(R.id.tv_price).gone()
        }

        if (item.appLink.isNullOrEmpty()) {
            itemView.hideAllViews(itemView.findViewById<View>(R.id.view_line_2), itemView.findViewById<TextView>(R.id.tv_to_detail))
            // An empty listener still replaces whatever listener a recycled row carried, so
            // tapping a link-less entry does nothing.
            itemView.setOnClickListener { }
        } else {
            // The label switches on either isRecharge being 1 or an exact title match with "续费提醒";
            // any other linked entry gets the generic label.
            if (item.isRecharge == 1 || item.title == "续费提醒") {
                itemView.findViewById<TextView>(R.id.tv_to_detail).text = "立即续费"
            } else {
                itemView.findViewById<TextView>(R.id.tv_to_detail).text = "查看通知详情"
            }

            itemView.showAllViews(itemView.findViewById<View>(R.id.view_line_2), itemView.findViewById<TextView>(R.id.tv_to_detail))
            // The non-null assertion relies on the isNullOrEmpty check above.
            itemView.setOnClickListener { AppLinkHelper.getInstance().receiveAppLink(mContext, item.appLink!!) }
        }

        // A readStatus of 0 shows the dot; any other value hides it.
        if (item.readStatus == 0) {
            itemView.findViewById<View>(R.id.view_red_dot).visible()
        } else {
            itemView.findViewById<View>(R.id.view_red_dot).gone()
        }

    }

    override fun getItemLayoutRes(): Int = R.layout.list_notification_center


    /**
     * Checked in order: a "移除原因" marker splits the text onto two lines with a tinted tail;
     * otherwise the first full-width or ASCII bracket pair is tinted blue; otherwise carriage
     * returns become newlines.
     */
    private fun setContent(contentView: TextView?, item: NotificationCenterListB) {
        if (item.msg!!.contains("移除原因")) {
            // Splitting at the last occurrence means that for "abc移除原因xyz" the first line is "abc"
            // and the tinted second line is "移除原因xyz", marker included.
            val tvTitle = item.msg!!.substring(0, item.msg!!.lastIndexOf("移除原因"))
            val builder = SpannableStringBuilder(tvTitle)
            val tvTitleAfterReason = item.msg!!.substring(item.msg!!.lastIndexOf("移除原因"), item.msg!!.length)
            val builderAfterReason = SpannableStringBuilder(tvTitleAfterReason)
            val colorSpan = ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorAccentTextAlpha50))

            builderAfterReason.setSpan(colorSpan, 0, builderAfterReason.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            contentView?.text = builder.append("\n").append(builderAfterReason)
        } else {
            if (item.msg!!.contains("【") && item.msg!!.contains("】")) {
                //                            设置标记
                contentView?.text = item.msg
                val beforeIndex = item.msg!!.indexOf("【")
                // The +1 moves the end past the closing bracket, so the brackets are coloured too:
                // for "ab【cd】e" the range passed to dye is 2 to 6.
                val afterIndex = item.msg!!.indexOf("】") + 1
                contentView?.dye(beforeIndex, afterIndex, R.color.colorTextBlue)
            } else if (item.msg!!.contains("[") && item.msg!!.contains("]")) {
                //                            设置标记
                contentView?.text = item.msg
                val beforeIndex = item.msg!!.indexOf("[")
                val afterIndex = item.msg!!.indexOf("]") + 1
                contentView?.dye(beforeIndex, afterIndex, R.color.colorTextBlue)
            } else {
                contentView?.text = item.msg?.replace("\r", "\n")
            }
        }
    }
}
