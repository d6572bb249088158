/*
 * Shows a fixed prompt with two controls. The confirm button opens the app's system info page and
 * then dismisses, while the close icon only dismisses. It uses the AndroidX AlertDialog and needs
 * an attached context, since both context!! calls throw otherwise.
 */
package com.welmeto.app.view.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.openAppInfoPage
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.welmeto.app.R
import kotlinx.android.synthetic.main.dialog_open_notification_hint.view.*

class OpenNotificationHintDialog : BaseDialog() {

    override fun getViewWidth(): Int = context!!.dip2px(300f)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context!!)
        isCancelable = true
        val view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_open_notification_hint, null).also { ViewHolder(it) }
        builder.setView(view)
        return builder.show()
    }

    override fun getTagName(): String = "openNotificationDialog"

    private inner class ViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

        init {
            itemView.tv_confirm.setOnClickListener {
                // The info page is opened before dismissal, using the view's own context rather
                // than the fragment's.
                itemView.context.openAppInfoPage()
                this@OpenNotificationHintDialog.dismiss()
            }
            // Back press can also cancel this dialog, because isCancelable is true.
            itemView.iv_close.setOnClickListener { dismiss() }
        }
    }
}
