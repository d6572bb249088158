package com.welmeto.app.ui.adapter

import android.content.Context
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.R
import kotlinx.android.synthetic.main.grid_collect_picture_item.view.*

class CollectImageGridSAdapter(context: Context) : BaseRecyclerAdapter<BaseB, String>(context) {

    override fun getItemLayoutRes(): Int = R.layout.grid_collect_picture_item

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val url = getItem(position)
        holder.itemView.apply {
            iv_image.loadUrlByRound(url, 6)
        }
    }

    override fun getFooterLayoutRes(): Int = R.layout.grid_post_picture_footer
}
