/*
 * Binds each NotificationB into a list row: message text with optional styling, formatted creation
 * time, a divider and a click action. itemViewChange does all of its work inside an apply on the
 * row view, so findViewById and setOnClickListener act on that row. A click is not handled here:
 * it is passed to the base class's onItemClick callback along with the item and its position.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.pelvovel.repository.bean.message.NotificationB
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_05
import com.pelvovel.universalib.ktx.dye
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.R
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter

class NotificationListAdapter(mContext: Context) : BaseRecyclerWithFooterAdapter<BaseB, NotificationB>(mContext) {
    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        val itemView = holder.itemView.apply {
            setBackgroundColor(ContextCompat.getColor(mContext, R.color.white))

            if (item.msg.contains("移除原因")) {
                val tvTitle = item.msg.substring(0, item.msg.lastIndexOf("移除原因"))
                val builder = SpannableStringBuilder(tvTitle)
                val tvTitleAfterReason = item.msg.substring(item.msg.lastIndexOf("移除原因"), item.msg.length)
                val builderAfterReason = SpannableStringBuilder(tvTitleAfterReason)
                val colorSpan = ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorAccentTextAlpha50))

                builderAfterReason.setSpan(colorSpan, 0, builderAfterReason.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                findViewById<TextView>(R.id.tv_title).text = builder.append("\n").append(builderAfterReason)
            } else {
                if (item.msg.contains("【") && item.msg.contains("】")) {
                    //                            设置标记
                    findViewById<TextView>(R.id.tv_title).text = item.msg
                    // Here the range starts after 【 and stops at 】, so only the enclosed text is
                    // tinted: for "ab【cd】e" the range passed to dye is 3 to 5, unlike
                    // NotificationCenterAdapter, which includes the brackets.
                    val beforeIndex = item.msg.indexOf("【") + 1
                    val afterIndex = item.msg.indexOf("】")
                    findViewById<TextView>(R.id.tv_title).dye( beforeIndex, afterIndex, R.color.colorTextBlue)
                } else {
                    findViewById<TextView>(R.id.tv_title).text = item.msg
                }
            }

            findViewById<TextView>(R.id.tv_time).text = second2TimeFormat(item.createTime, DATE_FORMAT_TYPE_05)

            // Only the row at the final index of dataList hides its divider, so the list ends
            // without a trailing line.
            if (position == dataList.size - 1) {
                findViewById<View>(R.id.divider).gone()
            } else {
                findViewById<View>(R.id.divider).visible()
            }


            // A click callback is attached only when appLink holds non-whitespace text.
            if (item.appLink.isNotBlank()) {
                setOnClickListener { onItemClick?.invoke(item, position) }
            } else {
                // Clearing the listener keeps a recycled row from firing the callback of the item
                // it showed before.
                setOnClickListener(null)
            }

        }
    }

    override fun getItemLayoutRes(): Int = R.layout.list_notification_item


}
