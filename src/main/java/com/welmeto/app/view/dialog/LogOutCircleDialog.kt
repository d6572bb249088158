/*
 * Shows a bottom-up menu for a circle with report, exit and cancel buttons, each of which closes
 * the dialog. Callers set onMenuListener, and may chain transmitCircleInfo, before showing it.
 * onCreateDialog inflates the layout, and the inner ViewHolder wires the buttons to that listener.
 */
package com.welmeto.app.view.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.welmeto.app.R

class LogOutCircleDialog : BottomUpDialog() {
    var circleInfo: CircleInfoB? = null
    var onMenuListener: OnMenuListener? = null

    /**
     * Stores the circle info and returns this same dialog, so the call can be chained before
     * showing.
     */
    fun transmitCircleInfo(circleInfo: CircleInfoB?): LogOutCircleDialog {
        this.circleInfo = circleInfo

        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)

        // 设置外部可点击取消
        isCancelable = true

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_logout_circle, null)
        ViewHolder(view)
        builder.setView(view)

        // 创建弹窗
        val dialog = builder.show()
        return dialog
    }

    override fun getTagName() = "logoutCircle"

    /**
     * The buttons are wired in the constructor, but the listener is read only when a button is
     * tapped. So it can be set any time before a tap, and a null listener still lets the dialog
     * close.
     */
    inner class ViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.btn_report).setOnClickListener {
                onMenuListener?.reportCircle()
                this@LogOutCircleDialog.dismiss()
            }
            itemView.findViewById<TextView>(R.id.btn_out).setOnClickListener {
                onMenuListener?.exitCircle()
                this@LogOutCircleDialog.dismiss()
            }
            itemView.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
                this@LogOutCircleDialog.dismiss()
            }
        }
    }

    interface OnMenuListener {
        fun reportCircle()
        fun exitCircle()
    }
}
