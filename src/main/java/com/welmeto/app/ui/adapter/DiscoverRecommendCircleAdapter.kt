/*
 * Binds recommended circles into a plain recycler list with no footer handling, showing each
 * DiscoverCircleB's image, name, intro and member count.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.pelvovel.repository.bean.discover.DiscoverCircleB
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R

class DiscoverRecommendCircleAdapter(mContext: Context) : BaseRecyclerAdapter<Any, DiscoverCircleB>(mContext) {
    override fun getItemLayoutRes(): Int {
        return R.layout.item_discover_recommend_circle
    }

    /**
     * This uses the same fields as the circle list adapter, but with a different layout, 10 passed
     * to loadUrlByRound instead of 6, and no separator before the member label.
     */
    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        getItem(position).apply {
            holder.itemView.apply {
                findViewById<ImageView>(R.id.iv_image).loadUrlByRound(headerUrl, 10)
                findViewById<TextView>(R.id.tv_circle_name).text = name
                findViewById<TextView>(R.id.tv_circle_intro).text = intro
                findViewById<TextView>(R.id.tv_member_num).text = "成员 ${memberCntStr}"

            }
        }
    }

}
