/*
 * Shows a cancelable bottom-up dialog after a circle is created, offering to open settings or
 * ignore. Callers set onSettingListener before showing. The set button invokes it, then dismisses,
 * while ignore only dismisses.
 */
package com.welmeto.app.view.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.welmeto.app.R

/**
 * @describe：圈子创建完成弹窗
 *
 */
class CircleCreatedDialog : BottomUpDialog() {
    override fun getTagName(): String {
        return "circleCreated"
    }

    /**
     * Exists only to run init on the inflated view when it is constructed in onCreateDialog.
     */
    inner class ViewHolder(item: View) : BaseRecyclerViewHolder(item) {
        init {
            init(item)
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = true
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_circle_created, null)
        val viewHolder = ViewHolder(view)
        builder.setView(view)
        return builder.show()
    }

    private fun init(item: View) {
        item.findViewById<TextView>(R.id.tv_ignore).setOnClickListener {
            dismiss()
        }

        item.findViewById<TextView>(R.id.btn_set).setOnClickListener {
            onSettingListener?.invoke()
            dismiss()
        }
    }

    /**
     * Left null, the set button just closes the dialog; when set, it runs before dismiss.
     */
    var onSettingListener: (() -> Unit)? = null
}
