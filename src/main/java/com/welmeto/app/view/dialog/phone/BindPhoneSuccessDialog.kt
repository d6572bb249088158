/*
 * Shows a non-cancelable confirmation dialog built from an inflated layout. The inner ViewHolder
 * sends taps on the positive text and on the close icon to the same onKnowListener and passes the
 * dialog itself, so the caller decides what both actions do.
 */
package com.welmeto.app.view.dialog.phone

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.welmeto.app.R

class BindPhoneSuccessDialog : BaseDialog() {
    override fun getTagName() = "bindPhoneTipSuccess"

    /**
     * context!! throws if the fragment has no context at the moment the width is requested.
     */
    override fun getViewWidth() = dip2px(context!!, 320f)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = false
        val itemView = LayoutInflater.from(context).inflate(R.layout.dialog_bind_phone_success, null)
        // Created only for its init block, which attaches the click handlers; the instance itself
        // is not kept.
        ViewHolder(itemView)
        builder.setView(itemView)
        return builder.show()
    }

    /**
     * Read at click time, so it may be set after the dialog is created; while it is null, both
     * taps do nothing.
     */
    var onKnowListener: ((BaseDialog) -> Unit)? = null

    inner class ViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.tv_positive).setOnClickListenerPro {
                onKnowListener?.invoke(this@BindPhoneSuccessDialog)
            }
            itemView.findViewById<ImageView>(R.id.iv_close).setOnClickListenerPro {
                onKnowListener?.invoke(this@BindPhoneSuccessDialog)
            }
        }
    }
}
