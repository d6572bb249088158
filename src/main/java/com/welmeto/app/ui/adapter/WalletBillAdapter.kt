/*
 * Binds a wallet bill list made of one summary header and many bill rows. The header shows income
 * and payment totals. It hides itself when there is no header data or when both totals read
 * "0.00". Its two tiles open the category screen with code 1 for income and 2 for payment. Each
 * row shows a signed, coloured amount, an icon, a remark, a formatted time, a status label and a
 * type name.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelvovel.repository.bean.me.WalletBillItemB
import com.pelvovel.repository.bean.wallet.IncomeDisbursementStatisticsB
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_00
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import com.welmeto.app.utils.UIHelper

/**
 * Declared open so that WalletCategoryDetailAdapter can reuse this row binding with a different
 * header layout.
 */
open class WalletBillAdapter(mContext: Context) :
    BaseRecyclerWithFooterAdapter<IncomeDisbursementStatisticsB, WalletBillItemB>(mContext) {

    /**
     * These are the text colours for the row amount; failColor replaces either of the others when
     * the status is 2.
     */
    val incomeColor = Color.rgb(253, 199, 47)
    val payColor = Color.rgb(44, 45, 49)
    val failColor = Color.rgb(153, 153, 153)


    override fun getItemLayoutRes() = R.layout.list_bill_item

    override fun getHeaderLayoutRes() = R.layout.list_bill_header

    /**
     * The header is gone when headerData is null or when payment and income both equal the exact
     * string "0.00". For example, payment "0.00" with income "12.50" shows it. The test compares
     * strings, so "0" or "0.0" still counts as non-zero.
     */
    override fun headerViewChange(holder: BaseRecyclerViewHolder) {
        headerData?.let {
            if (it.payment == "0.00") {
                if (it.income == "0.00") {
                    holder.itemView.gone()
                } else {
                    holder.itemView.visible()
                }
            } else {
                holder.itemView.visible()
            }
        } ?: let {
            holder.itemView.gone()
        }
        // A total is written only when it is non-null, so a null field leaves whatever text the
        // view already had.
        headerData?.income?.let {
            holder.itemView.findViewById<TextView>(R.id.tv_total_income).text = "￥$it"
        }
        headerData?.payment?.let {
            holder.itemView.findViewById<TextView>(R.id.tv_pay).text = "￥$it"
        }
        // The click listeners are set again on every bind, replacing the earlier ones.
        holder.itemView.findViewById<ConstraintLayout>(R.id.cl_total_income).setOnClickListener {
            UIHelper.gotoWalletBillCategoryActivity(mContext, "收入", 1)
        }
        holder.itemView.findViewById<ConstraintLayout>(R.id.cl_pay).setOnClickListener {
            UIHelper.gotoWalletBillCategoryActivity(mContext, "支出", 2)
        }
    }


    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val obj = getItem(position)

        // A nature of 2 marks income: amount "5.00" becomes "+5.00" in the income colour. Any
        // other nature prints the amount as it is, in the pay colour.
        if (obj.nature == 2) {
            holder.itemView.findViewById<TextView>(R.id.tv_number).text = "+${obj.amount}"
            holder.itemView.findViewById<TextView>(R.id.tv_number).setTextColor(incomeColor)
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_number).text = "${obj.amount}"
            holder.itemView.findViewById<TextView>(R.id.tv_number).setTextColor(payColor)
        }

        holder.itemView.apply {
            // profitSharing == 1 is checked first, so it wins over nature when the icon is chosen.
            val resId = when {
                obj.profitSharing==1 -> R.drawable.ic_company
                obj.nature == 2 -> R.drawable.ic_income
                else -> R.drawable.ic_expend
            }
            findViewById<ImageView>(R.id.iv_image).setImageResource(resId)
            findViewById<TextView>(R.id.tv_remark).text = obj.message

            findViewById<TextView>(R.id.tv_time).text =
                obj.time.second2TimeFormat(format = DATE_FORMAT_TYPE_00)

            //     状态 0=审核中 2=失败
            when (obj.status) {
                0 -> {
                    findViewById<TextView>(R.id.tv_status).text = "审核中"
                    findViewById<TextView>(R.id.tv_status).visible()
                }
                // This must run after the colour set above, because it overrides that colour for
                // failed rows.
                2 -> {
                    findViewById<TextView>(R.id.tv_status).text = "失败"
                    findViewById<TextView>(R.id.tv_status).visible()
                    findViewById<TextView>(R.id.tv_number).setTextColor(failColor)
                }
                else -> {
                    // The label is hidden explicitly because a recycled view may still show a
                    // status from an earlier row.
                    findViewById<TextView>(R.id.tv_status).gone()
                }
            }
            findViewById<TextView>(R.id.tv_type).text = obj.typeName
        }

    }
}
