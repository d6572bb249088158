/*
 * Shows saved search-history strings in a list. Each row passes its string to clickListener when
 * tapped, and its delete icon removes the row before calling deleteListener.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R
import kotlinx.android.synthetic.main.list_search_inner_history.view.*

class SearchInnerHistoryAdapter(mContext: Context,
                                val clickListener: ((str: String) -> Unit),
                                val deleteListener: ((str: String) -> Unit)
) : BaseRecyclerAdapter<Any, String>(mContext) {

    override fun getItemLayoutRes(): Int {
        return R.layout.list_search_inner_history
    }

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val str = getItem(position)
        holder.itemView.apply {
            tv_history.text = str
            // The whole row is the tap target for selecting the history entry.
            holder.itemView.setOnClickListener {
                clickListener.invoke(str)
            }
            iv_delete.setOnClickListener {
                // The row is removed from the adapter before deleteListener runs, and the removed
                // string is still passed to it.
                removeItem(position)
                deleteListener.invoke(str)
            }
        }
    }
}
