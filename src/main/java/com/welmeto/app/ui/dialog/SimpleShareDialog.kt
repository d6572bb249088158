/*
 * Shows a cancelable share menu built from the dialog_share_shop layout and forwards its taps to
 * an optional OnShareActionListener. getNewInstance stores needToImage in the fragment arguments.
 * onCreateDialog reads that flag back to decide whether the to-image entry is shown, then wires
 * every entry through ViewHolder. Each action entry calls its listener method, if a listener is
 * set, and then dismisses. The cancel entry only dismisses.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.welmeto.app.R

class SimpleShareDialog: BottomUpDialog() {

    /**
     * Read when an entry is tapped, not when the dialog is built, so a listener assigned after
     * creation still receives taps. When it is null, taps only dismiss.
     */
    var onShareActionListener: OnShareActionListener? = null

    companion object {
        /**
         * needToImage defaults to true. Create instances through this factory, because
         * onCreateDialog dereferences arguments with !! and would throw on an instance made with
         * the plain constructor.
         */
        fun getNewInstance(needToImage: Boolean = true) = SimpleShareDialog().apply {
            val args = Bundle()
            args.putBoolean("needToImage", needToImage)
            this.arguments = args
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(activity).apply {
            this@SimpleShareDialog.isCancelable = true
            val view = LayoutInflater.from(this@SimpleShareDialog.context).inflate(
                R.layout.dialog_share_shop,
                null
            ).apply {
                // The holder exists only for the click wiring in its init block. The instance
                // itself is not kept.
                ViewHolder(this)
            }
            arguments!!.apply {
                // The entry is only ever made visible here, never hidden, so with false it keeps
                // whatever visibility the layout gives it.
                if (getBoolean("needToImage", true)) {
                    view.findViewById<TextView>(R.id.tv_to_image).visible()
                }
            }
            setView(view)
        }.show()
    }

    override fun getTagName(): String {
        return "SimpleShareDialog"
    }

    override fun getViewWidth(): Int {
        // 270 dp converted to pixels for the screen density. The context must be attached when
        // this runs.
        return context!!.dip2px(270f)
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.tv_to_image).setOnClickListener {
                onShareActionListener?.toImage()
                dismiss()
            }
            itemView.findViewById<TextView>(R.id.tv_share_wx).setOnClickListener {
                onShareActionListener?.shareWx()
                dismiss()
            }
            itemView.findViewById<TextView>(R.id.tv_share_wx_circle).setOnClickListener {
                onShareActionListener?.shareWxCircle()
                dismiss()
            }
            itemView.findViewById<TextView>(R.id.tv_copy_link).setOnClickListener {
                onShareActionListener?.copyLink()
                dismiss()
            }
            itemView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                dismiss()
            }
        }
    }

    interface OnShareActionListener {
        fun toImage()
        fun shareWx()
        fun shareWxCircle()
        fun copyLink()
    }
}
