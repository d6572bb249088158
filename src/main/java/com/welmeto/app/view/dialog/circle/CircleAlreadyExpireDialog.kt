/*
 * Shows a non-cancelable notice with a single positive button that dismisses it. Inflating the
 * layout and building the ViewHolder in onCreateDialog is what attaches that click listener.
 */
package com.welmeto.app.view.dialog.circle

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.welmeto.app.R

/**
 * 圈子已到期提醒
 */
class CircleAlreadyExpireDialog : BaseDialog() {

    override fun getViewWidth(): Int = context!!.dip2px(300f)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity as Context)
        // With cancel turned off, a back press or a tap outside does not close the dialog, so
        // tv_positive is the way out in this code.
        isCancelable = false
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.dialog_circle_already_expire, null)
        // Built only for its init block, which wires the button; the instance is not kept.
        ViewHolder(view)
        builder.setView(view)
        val alertDialog = builder.show()
        return alertDialog
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

        init {
            itemView.findViewById<TextView>(R.id.tv_positive).setOnClickListener {
                dismiss()
            }
        }

    }

    override fun getTagName(): String = "CircleAlreadyExpireDialog"

}
