/*
 * Binds the user's circles into rows with cover, name, nickname and status tags, plus a footer
 * whose tap is forwarded to onFooterItemClick. Unread counts come from notificationMap and are
 * read only when a row is bound, so new counts appear once rows are rebound. A circle for which
 * isPromptExpire returns 2 or 3 shows the not-renewed tag and never the count badge.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.pelvovel.repository.bean.circle.CircleItemB
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.R

class CircleListAdapter(mContext: Context) :
    BaseRecyclerAdapter<BaseB, CircleItemB>(mContext) {
    /** 底部item的点击事件*/
    var onFooterItemClick: (() -> Unit)? = null
    /**
     * Keys are gid.toString(), so gid 42 is looked up as "42"; a missing key or a count of zero or
     * below shows no badge.
     */
    var notificationMap = HashMap<String, Int>()

    override fun itemViewChange(viewHolder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        val itemView = viewHolder.itemView

        itemView.apply {
            findViewById<ImageView>(R.id.iv_cover).loadUrlByRound(item.headerUrl, 10)
            findViewById<TextView>(R.id.tv_title).text = item.name
            findViewById<TextView>(R.id.tv_subTitle).text = item.nickname
            //是否时自己创建的
            if (item.myCreated == 1)
                findViewById<TextView>(R.id.tv_create_by_myself).visible()
            else
                findViewById<TextView>(R.id.tv_create_by_myself).gone()

            //当前圈子的加入状态
            if (item.verifyStatus == 9 || item.verifyStatus == -1)
                // The state tag is hidden only for verifyStatus 9 or -1 and shown for every other
                // value.
                findViewById<TextView>(R.id.tv_state_tag).gone()
            else
                findViewById<TextView>(R.id.tv_state_tag).visible()

            //是否过期
            if(item.isPromptExpire() == 2 || item.isPromptExpire() == 3){
                findViewById<TextView>(R.id.tv_not_renewal).visible()
                findViewById<TextView>(R.id.tv_notification).gone()
            }
            else{
                findViewById<TextView>(R.id.tv_not_renewal).gone()
                // A count of 5 for this circle shows a badge reading 5.
                if (notificationMap[item.gid.toString()] != null && notificationMap[item.gid.toString()]?:0>0){
                    findViewById<TextView>(R.id.tv_notification).text = notificationMap[item.gid.toString()].toString()
                    findViewById<TextView>(R.id.tv_notification).visible()
                }
                else
                    findViewById<TextView>(R.id.tv_notification).gone()
            }
        }
    }

    /**
     * When onFooterItemClick is null, the footer tap does nothing.
     */
    override fun footerViewChange(holder: BaseRecyclerViewHolder) {
        holder.itemView.setOnClickListener {
            onFooterItemClick?.invoke()
        }
    }

    override fun getItemLayoutRes(): Int = R.layout.list_caselist_item

    override fun getFooterLayoutRes(): Int = R.layout.list_circlelist_footer
}
