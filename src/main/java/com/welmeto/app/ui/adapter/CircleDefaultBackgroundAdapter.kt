/*
 * Lists background image URLs and marks the one that equals currentUrl with a selection tag. Each
 * item is just a URL string, loaded directly as a rounded image.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R
import kotlinx.android.synthetic.main.item_circle_default_background.view.*

class CircleDefaultBackgroundAdapter(mContext: Context, val currentUrl:String) :
    BaseRecyclerAdapter<Any, String>(mContext) {

    override fun getItemLayoutRes(): Int {
        return R.layout.item_circle_default_background
    }

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.apply {
            iv_image.loadUrlByRound(item,6)
        }

        // Exact string equality decides the mark. For example, if currentUrl is "a" and the items
        // are "a" and "b", only the first row shows the tag. The gone branch clears the tag from
        // recycled rows.
        if (currentUrl == item){
            holder.itemView.iv_select_tag.visible()
        }else{
            holder.itemView.iv_select_tag.gone()
        }
    }
}
