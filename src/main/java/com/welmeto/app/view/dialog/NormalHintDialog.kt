/*
 * Builds a message dialog with a confirm button and a cancel button. Chainable setters store the
 * message, the font size and the button labels, and the public color fields hold the button text
 * colors. onCreateDialog inflates the layout and has the holder apply all of them, while the
 * clicks go to the base class's positive and negative actions. Every value is read once when the
 * dialog is created, so set them all before showing.
 */
package com.welmeto.app.view.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.welmeto.app.R
import kotlinx.android.synthetic.main.dialog_normal_hint.view.*

class NormalHintDialog : BaseDialog() {

    private var message = ""
    // Stays 0 until transmitMessage is called, and that method's default is 18.
    private var msgFontSize = 0
    private var positiveBtnStr = ""
    private var negativeBtnStr = ""

    // 0 keeps the layout's color, so a fully transparent color value of 0 can never be applied to
    // either button.
    var positiveBtnTextColor: Int = 0
    var negativeBtnTextColor: Int = 0

    override fun getViewWidth(): Int = context!!.dip2px(300f)

    fun transmitMessage(message: String, fontSize: Int = 18): NormalHintDialog {
        this.message = message
        this.msgFontSize = fontSize
        return this
    }

    fun positiveBtn(positiveBtnStr: String): NormalHintDialog {
        this.positiveBtnStr = positiveBtnStr
        return this
    }

    fun negativeBtn(negativeBtnStr: String): NormalHintDialog {
        this.negativeBtnStr = negativeBtnStr
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = true
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_normal_hint, null).also { ViewHolder(it) }
        builder.setView(view)
        return builder.show()
    }

    override fun getTagName(): String = "normaHint"


    private inner class ViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

        init {
            itemView.tv_content.text = message
            // TextView.textSize is in sp, so the default 18 gives 18sp text.
            itemView.tv_content.textSize = msgFontSize.toFloat()
            // An empty label keeps the layout's own text. For example, positiveBtn("") leaves the
            // confirm button as the layout defines it.
            if (positiveBtnStr.isNotEmpty())
                itemView.btn_confirm.text = positiveBtnStr
            itemView.btn_confirm.setOnClickListener { actionPositiveClick() }
            if (positiveBtnTextColor != 0)
                itemView.btn_confirm.setTextColor(positiveBtnTextColor)

            if (negativeBtnStr.isNotEmpty())
                itemView.btn_cancel.text = negativeBtnStr
            itemView.btn_cancel.setOnClickListener { actionNegativeClick() }
            if (negativeBtnTextColor != 0)
                itemView.btn_cancel.setTextColor(negativeBtnTextColor)
        }
    }
}
