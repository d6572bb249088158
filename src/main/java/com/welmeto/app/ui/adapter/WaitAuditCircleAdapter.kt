/*
 * Fills each row of the list of circles waiting for audit with a rounded cover image, the circle
 * name and the owner's nickname from WaitAuditCircleItemB. No click handlers are set here.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.pelvovel.repository.bean.circle.WaitAuditCircleItemB
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R

class WaitAuditCircleAdapter(context: Context) :
    BaseRecyclerAdapter<Any, WaitAuditCircleItemB>(context) {

    override fun getItemLayoutRes() = R.layout.item_wait_audit_circle

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {

        val item = getItem(position)

        // The views are looked up by id again on every bind, because the holder keeps no
        // references to them.
        holder.itemView.run {
            findViewById<ImageView>(R.id.iv_circle_image).loadUrlByRound(item.headerUrl, 10)
            findViewById<TextView>(R.id.tv_circle_name).text = item.name
            findViewById<TextView>(R.id.tv_circle_master).text = item.nickname
        }
    }
}
