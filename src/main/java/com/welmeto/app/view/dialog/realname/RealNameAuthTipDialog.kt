/*
 * Presents a non-cancelable prompt with two buttons, each tied to its own nullable callback: the
 * negative text to onCancelListener and the positive text to onRealNAmeAuthListener. Both
 * callbacks receive the dialog itself. The inner ViewHolder binds them while onCreateDialog
 * inflates the layout and shows an AlertDialog around it.
 */
package com.welmeto.app.view.dialog.realname

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.welmeto.app.R

class RealNameAuthTipDialog : BaseDialog() {
    override fun getTagName() = "realNameAuthTip"

    override fun getViewWidth() = dip2px(context!!, 320f)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = false
        val itemView = LayoutInflater.from(context).inflate(R.layout.dialog_realname_auth_tip, null)
        // Constructed only so its init block wires the two buttons.
        ViewHolder(itemView)
        builder.setView(itemView)
        return builder.show()
    }

    /**
     * Both callbacks are read at click time; any callback left null turns its button into a no-op.
     */
    var onCancelListener: ((BaseDialog) -> Unit)? = null
    var onRealNAmeAuthListener: ((BaseDialog) -> Unit)? = null

    inner class ViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.tv_negative).setOnClickListenerPro {
                onCancelListener?.invoke(this@RealNameAuthTipDialog)
            }
            itemView.findViewById<TextView>(R.id.tv_positive).setOnClickListenerPro {
                onRealNAmeAuthListener?.invoke(this@RealNameAuthTipDialog)
            }
        }
    }
}
