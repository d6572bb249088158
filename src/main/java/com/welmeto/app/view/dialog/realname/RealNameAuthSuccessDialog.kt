/*
 * Presents a non-cancelable success dialog. Its positive text and close icon both invoke
 * onKnowListener with the dialog as argument, so both taps lead to the same handling, which the
 * caller defines.
 */
package com.welmeto.app.view.dialog.realname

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

class RealNameAuthSuccessDialog : BaseDialog() {
    override fun getTagName() = "realNameAuthSuccess"

    /**
     * The width comes from dip2px applied to 320f; context!! throws if the fragment is not
     * attached when this is called.
     */
    override fun getViewWidth() = dip2px(context!!, 320f)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = false
        val itemView = LayoutInflater.from(context).inflate(R.layout.dialog_realname_auth_success, null)
        // Kept only for the side effect of its init block, which binds both click handlers.
        ViewHolder(itemView)
        builder.setView(itemView)
        return builder.show()
    }

    /**
     * Looked up when a tap happens, not when the handlers are bound; a null value makes both taps
     * no-ops.
     */
    var onKnowListener: ((BaseDialog) -> Unit)? = null

    inner class ViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.tv_positive).setOnClickListenerPro {
                onKnowListener?.invoke(this@RealNameAuthSuccessDialog)
            }
            itemView.findViewById<ImageView>(R.id.iv_close).setOnClickListenerPro {
                onKnowListener?.invoke(this@RealNameAuthSuccessDialog)
            }
        }
    }
}
