/*
 * A confirm/cancel dialog whose title, message and button labels are stored through chainable
 * setters and read once when the dialog is built. onCreateDialog inflates the layout and hands it
 * to a ViewHolder, whose init copies the stored strings into the views and wires the two buttons
 * to actionPositiveClick and actionNegativeClick. The setters therefore have to be called before
 * the dialog is shown, because later changes never reach views that already exist.
 */
package com.welmeto.app.view.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.welmeto.app.R

open class TwoBtnDialog: BaseDialog() {
    private var title = "标题"
    private var message = "内容"
    private var positiveBtnStr = ""
    private var negativeBtnStr = ""
    /**
     * Both parameters have defaults, so calling transmit() with no arguments puts the title and
     * message back to their default texts, not to the values set earlier.
     */
    fun transmit(title: String = "标题", message: String = "内容"): TwoBtnDialog {
        this.title = title
        this.message = message
        return this
    }
    fun positiveBtn(positiveBtnStr: String): TwoBtnDialog {
        this.positiveBtnStr = positiveBtnStr
        return this
    }
    fun negativeBtn(negativeBtnStr: String): TwoBtnDialog {
        this.negativeBtnStr = negativeBtnStr
        return this
    }

    /**
     * Converts 300dp to pixels; context!! throws if the fragment is not attached.
     */
    override fun getViewWidth(): Int {
        return context!!.dip2px(300f)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = true
        // The ViewHolder is not kept anywhere, because its init block does all of the binding as
        // soon as it is constructed.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_two_btn,null)
        ViewHolder(view)
        builder.setView(view)
        // show() both creates and displays the AlertDialog, which is then returned as this
        // fragment's dialog.
        return builder.show()
    }

    private inner class ViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.tv_title).text = title
            itemView.findViewById<TextView>(R.id.tv_content).text = message
            // An empty label leaves the button text that the layout defines.
            if(positiveBtnStr.isNotEmpty()) {
                itemView.findViewById<TextView>(R.id.btn_confirm).text = positiveBtnStr
            }
            itemView.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
                actionPositiveClick()
            }
            if(negativeBtnStr.isNotEmpty()) {
                itemView.findViewById<TextView>(R.id.btn_cancel).text = negativeBtnStr
            }
            itemView.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
                actionNegativeClick()
            }
        }
    }

    override fun getTagName(): String {
        return "singleBtn"
    }
}
