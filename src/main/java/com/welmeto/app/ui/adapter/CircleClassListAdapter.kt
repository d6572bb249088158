/*
 * Binds class list rows to a footer-capable list, filling each row with a rounded cover, title,
 * author and intro taken from a ClassListItemB.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import com.pelvovel.repository.bean.discover.ClassListItemB
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import kotlinx.android.synthetic.main.list_circle_class_list.view.*

class CircleClassListAdapter(context: Context) : BaseRecyclerWithFooterAdapter<Any, ClassListItemB>(context) {

    override fun getItemLayoutRes(): Int {
        return R.layout.list_circle_class_list
    }

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.apply {
            // This list rounds covers with a radius of 6, while the bookshelf list uses 4.
            iv_cover.loadUrlByRound(item.cover, 6)
            tv_title.text = item.title
            tv_author.text = item.author
            tv_desc.text = item.intro
        }
    }
}
