/*
 * Shows a non-cancelable tip dialog whose negative and positive buttons the inner ViewHolder hands
 * to actionNegativeClick and actionPositiveClick. Every dismissal, whichever way it happens,
 * stores the current time as bindPhoneTime through SharePreferenceCenter.
 */
package com.welmeto.app.view.dialog.phone

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.welmeto.app.R
import com.welmeto.app.origin.center.SharePreferenceCenter
import java.util.Calendar

class BindPhoneTipDialog : BaseDialog() {
    override fun getTagName() = "bindPhoneTip"

    override fun getViewWidth() = dip2px(context!!, 320f)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = false
        val itemView = LayoutInflater.from(context).inflate(R.layout.dialog_bind_phone_tip, null)
        // Built only so its init block attaches the two click handlers.
        ViewHolder(itemView)
        builder.setView(itemView)
        return builder.show()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The super call runs first, and the timestamp is written afterwards no matter which
        // button or path caused the dismissal.
        super.onDismiss(dialog)
        SharePreferenceCenter.saveShareStuff {
            // Date.time is epoch milliseconds, the same value System.currentTimeMillis gives at
            // that moment.
            it.bindPhoneTime = Calendar.getInstance().time.time
        }
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.tv_negative).setOnClickListenerPro {
                actionNegativeClick()
            }
            itemView.findViewById<TextView>(R.id.tv_positive).setOnClickListenerPro {
                actionPositiveClick()
            }
        }
    }
}
