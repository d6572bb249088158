/*
 * Bottom-up dialog that lists withdrawal channels from a WithDrawTipsB passed through arguments.
 * newInstance stores the data. onCreateDialog inflates the layout and lets initContentView fill
 * prices and wire clicks, then shows it through an AlertDialog. A channel choice goes to
 * onTypeSelectListener and an unbind request to onUnbindCardListener. Every row action dismisses
 * the dialog afterwards, so a listener left null only closes it.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvovel.repository.bean.wallet.WithDrawTipsB
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.welmeto.app.R
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.utils.UIHelper

class WithdrawTypeDialog : BottomUpDialog() {
    override fun getTagName(): String {
        return "WithdrawTypeDialog"
    }

    companion object {
        /**
         * The framework restores arguments when the fragment is recreated, so the "withdrawData"
         * key here must match the one read in initContentView.
         */
        fun newInstance(withdrawData: WithDrawTipsB): WithdrawTypeDialog {
            return WithdrawTypeDialog().apply {
                arguments = Bundle().apply {
                    putSerializable("withdrawData", withdrawData)
                }
            }
        }
    }

    /**
     * Receives 1 from the first channel row and 2 from the bank card row; the bind row never calls
     * it.
     */
    var onTypeSelectListener: ((Int) -> Unit)? = null
    var onUnbindCardListener: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = true
        val contentView: ViewGroup = LayoutInflater.from(context).inflate(R.layout.dialog_withdraw_type, null) as ViewGroup
        initContentView(contentView)
        builder.setView(contentView)
        // show() already displays the dialog and returns it, and that same instance becomes this
        // fragment's dialog.
        val dialog = builder.show()
        return dialog
    }

    private fun initContentView(contentView: ViewGroup) {
        val withdrawData = arguments!!.getSerializable("withdrawData") as WithDrawTipsB
        // canal 1: WeChat, canal 10: bank card
        var amount: String = withdrawData.list.firstOrNull { it.canal == 1 }!!.amount
        // amount is parsed as a double, so "0.00" hides the row while "12.50" shows it as ￥12.50;
        // a non-numeric string throws NumberFormatException.
        if (amount.toDouble() == 0.0) {
            contentView.findViewById<ConstraintLayout>(R.id.cl_wechat).gone()
        } else {
            contentView.findViewById<ConstraintLayout>(R.id.cl_wechat).visible()
            contentView.findViewById<TextView>(R.id.tv_wechat_price).text = "￥$amount"
            contentView.findViewById<ConstraintLayout>(R.id.cl_wechat).setOnClickListener {
                onTypeSelectListener?.invoke(1)
                dismiss()
            }
        }
        // Requires a logged-in user. Only bankStatus 1 shows the bank card row; any other value
        // shows the bind row instead.
        if (UserCenter.user!!.bankStatus == 1) {
            contentView.findViewById<ConstraintLayout>(R.id.cl_bind).gone()
            contentView.findViewById<ConstraintLayout>(R.id.cl_bankcard).visible()
            contentView.findViewById<ConstraintLayout>(R.id.cl_bankcard).setOnClickListener {
                onTypeSelectListener?.invoke(2)
                dismiss()
            }
            contentView.findViewById<TextView>(R.id.tv_unbind_bankcard).setOnClickListener {
                onUnbindCardListener?.invoke()
                dismiss()
            }
            // A bound card requires an entry with canal 10. Unlike the first row, a zero amount
            // here still leaves the row visible.
            amount = withdrawData.list.firstOrNull { it.canal == 10 }!!.amount
            contentView.findViewById<TextView>(R.id.tv_bankcard_price).text = "￥$amount"
        } else {
            contentView.findViewById<ConstraintLayout>(R.id.cl_bankcard).gone()
            contentView.findViewById<ConstraintLayout>(R.id.cl_bind).visible()
            contentView.findViewById<ConstraintLayout>(R.id.cl_bind).setOnClickListener {
                // With yunSignStatus 1 the user goes straight to card binding; otherwise the
                // contract screen opens first.
                if (UserCenter.user?.yunSignStatus == 1) {
                    UIHelper.gotoBindBankcardActivity(context!!)
                } else {
                    UIHelper.gotoWithdrawContractActivity(context!!)
                }
                dismiss()
            }
        }

        contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }

}
