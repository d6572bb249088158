/*
 * Shows a non-cancelable confirmation with two buttons, btn_negative and btn_positive, that
 * forward to the base dialog's actionNegativeClick and actionPositiveClick. It carries no data of
 * its own. onCreateDialog inflates the layout, lets the ViewHolder attach the listeners, then
 * shows the built dialog and returns it.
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

class ExitCircleDialog : BaseDialog() {

    override fun getViewWidth(): Int = context!!.dip2px(300f)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity as Context)
        // A back press or a tap outside is ignored, so only the two buttons respond to the user.
        isCancelable = false
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.dialog_exit_circle, null)
        ViewHolder(view)
        builder.setView(view)
        return builder.show()
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

        init {
            itemView.findViewById<TextView>(R.id.btn_negative).setOnClickListener {
                actionNegativeClick()
            }
            itemView.findViewById<TextView>(R.id.btn_positive).setOnClickListener {
                actionPositiveClick()
            }
        }

    }

    override fun getTagName(): String = "ExitCircleDialog"

}
