/*
 * Binds recommended book lists (BookListB) into recycler rows showing the cover, title, author and
 * intro, plus an activity tag whose visibility follows openActivity.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.pelvovel.repository.bean.discover.DiscoverRecommendB
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R

class DiscoverRecommendClassAdapter(mContext: Context) : BaseRecyclerAdapter<Any, DiscoverRecommendB.BookListB>(mContext){
    override fun getItemLayoutRes(): Int {
        return R.layout.item_discover_recommend_class
    }

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        getItem(position).apply {
            holder.itemView.apply {
                findViewById<ImageView>(R.id.iv_image).loadUrlByRound(cover, 6)
                findViewById<TextView>(R.id.tv_class_name).text = title
                // The author string is shown in the view with the id tv_member_num.
                findViewById<TextView>(R.id.tv_member_num).text = author
                findViewById<TextView>(R.id.tv_class_intro).text = intro
                // Visibility is set in both branches because rows are rebound: a row that showed
                // the tag must hide it again for an item whose openActivity is anything other than
                // 1, such as 0 or 2.
                if (openActivity==1){
                    findViewById<TextView>(R.id.tv_activity_tag).visible()
                }else{
                    findViewById<TextView>(R.id.tv_activity_tag).gone()
                }
            }
        }
    }

}
