/*
 * Shows a non-cancelable renewal reminder whose subtitle comes from the caller. Its two buttons
 * route to actionPositiveClick and actionNegativeClick from the base dialog. Call transmitContent
 * before the dialog builds its view, because the ViewHolder reads content into tv_subtitle only
 * once, inside onCreateDialog, and later changes are not shown.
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
 * 圈子续费提醒
 */
class CircleRenewDialog : BaseDialog() {

    override fun getViewWidth(): Int = context!!.dip2px(300f)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity as Context)
        isCancelable = false
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.dialog_circle_renew, null)
        // Built only so its init block binds the subtitle and the button listeners; nothing keeps
        // a reference to it.
        ViewHolder(view)
        builder.setView(view)
        val alertDialog = builder.show()
        return alertDialog
    }

    var content = ""
    /**
     * Returns this, so the text can be set in the same expression that creates the dialog.
     */
    fun transmitContent(content:String) : CircleRenewDialog {
        this.content = content
        return this
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.tv_subtitle).apply {
                text = this@CircleRenewDialog.content
            }
            itemView.findViewById<TextView>(R.id.tv_positive).setOnClickListener {
                actionPositiveClick()
            }
            itemView.findViewById<TextView>(R.id.tv_negative).setOnClickListener {
                actionNegativeClick()
            }
        }
    }

    override fun getTagName(): String = "almostExpireDialog"

}
