/*
 * Lists report reasons by name, marking the one at targetPosition as activated.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.R
import com.welmeto.app.ui.activity.ReportItemB
import kotlinx.android.synthetic.main.list_report_item.view.*

class ReportListAdapter(mContext: Context) : BaseRecyclerAdapter<BaseB, ReportItemB>(mContext) {
    // -1 means nothing is selected; the caller must rebind rows after changing it for the mark to
    // move.
    var targetPosition = -1
    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        holder.itemView.tv_name.text = getItem(position).name
        // Re-evaluated on every bind, so only the row equal to targetPosition stays activated.
        holder.itemView.tv_name.isActivated = targetPosition == position
    }

    override fun getItemLayoutRes(): Int {
        return R.layout.list_report_item
    }

}
