/*
 * Lists bill categories, each with a name and a "￥"-prefixed amount, and never shows a footer.
 * Tapping a row opens the category detail screen with that row's name, type and purpose plus the
 * nature given to the adapter.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.widget.TextView

import com.pelvovel.repository.bean.wallet.WalletBillCategoryB
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import com.welmeto.app.utils.UIHelper

/**
 * nature is fixed at construction and passed unchanged to every detail screen launch.
 */
class WalletBillCategoryAdapter(mContext: Context, val nature: Int) :
    BaseRecyclerWithFooterAdapter<Any, WalletBillCategoryB>(mContext) {

    override fun getItemLayoutRes() = R.layout.item_wallet_bill_category

    /**
     * Every footer view is hidden on each bind.
     */
    override fun footerViewChange(holder: BaseRecyclerViewHolder) {
        holder.itemView.gone()
    }

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val obj = getItem(position)
        holder.itemView.apply {
            findViewById<TextView>(R.id.tv_item_text).text = obj.name
            findViewById<TextView>(R.id.tv_item_price).text = "￥${obj.amount}"
            setOnClickListener {
                UIHelper.gotoWalletCategoryDetailActivity(mContext, obj.name, obj.type, obj.purpose, nature)
            }
        }
    }
}
