/*
 * Binds each circle into a grid cell: a rounded cover, the title, a subtitle, and tags chosen from
 * item fields. A clickable footer cell forwards taps to a callback. `notificationMap` holds state
 * shared with the caller. A cell reads the map only when it is bound, so changes to the map appear
 * after the affected items are rebound.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import com.pelvovel.repository.bean.circle.CircleItemB
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.R
import kotlinx.android.synthetic.main.grid_circlelist_item.view.*

class CircleGridAdapter(mContext: Context) :
    BaseRecyclerAdapter<BaseB, CircleItemB>(mContext) {
    // Unread counts keyed by the circle's gid as a string. A missing key, or a count of zero or
    // less, hides the notification dot.
    var notificationMap = hashMapOf<String, Int>()
    override fun getItemLayoutRes() = R.layout.grid_circlelist_item
    override fun getFooterLayoutRes() = R.layout.grid_circlelist_footer
    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.run {
            iv_cover.loadUrlByRound(item.headerUrl, 10)

            tv_circle_title.text = item.name
            tv_circle_subTitle.text = item.nickname

            if (item.myCreated == 1) {
                tv_create_by_myself.visible()
            } else {
                tv_create_by_myself.gone()
            }

            // For example, gid 12 is looked up as "12". If the map holds {"12": 3}, the dot is
            // shown; if the map has no "12", the dot is hidden.
            notificationMap[item.gid.toString()].let {
                if (null != it && it > 0) {
                    iv_notification.visible()
                } else {
                    iv_notification.gone()
                }
            }

            // The unrenewed tag appears only when `isPromptExpire` is 2 or 3.
            if (item.isPromptExpire == 2 || item.isPromptExpire == 3) {
                tv_unrenewal_tag.visible()
            } else {
                tv_unrenewal_tag.gone()
            }

            // The state tag is hidden for 9 and -1 and shown for every other value, including 0.
            if (item.verifyStatus == 9 || item.verifyStatus == -1) {
                tv_state_tag.gone()
            } else {
                tv_state_tag.visible()
            }
        }
    }

    var onFooterItemClick: (() -> Unit)? = null

    // A null `onFooterItemClick` makes the footer tap do nothing.
    override fun footerViewChange(holder: BaseRecyclerViewHolder) {
        holder.itemView.setOnClickListener {
            onFooterItemClick?.invoke()
        }
    }
}
