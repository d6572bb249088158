/*
 * Shows a cancelable prompt with a title, a message and one text field, and hands the typed text
 * to a callback the caller supplies. The caller sets the texts, the length limit, the button
 * labels and the callbacks on plain fields through chaining setters. ViewHolder reads those fields
 * only once, when onCreateDialog inflates the layout, so changes made after the dialog is created
 * do not reach the visible view. The confirm button passes the field's current text to
 * onPositiveBtnClick. The cancel button runs onNegativeBtnClick.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.getTextStr
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.welmeto.app.R

class SingleInputDialog : BaseDialog() {

    private var onPositiveBtnClick: ((text: String) -> Unit)? = null
    private var title: String = "标题"
    private var message: String = "内容"
    private var hint: String = ""
    private var defaultText: String = ""
    /**
     * 0 means no length limit. Any other value becomes a LengthFilter on the input field.
     */
    private var maxLength: Int = 0
    private var positiveBtnStr: String = "确认"
    private var negativeBtnStr: String = "取消"
    /**
     * Assigning a new handler also replaces this default dismissal, so a custom handler must call
     * dismiss itself if the dialog should close. Setting it to null makes cancel do nothing.
     */
    var onNegativeBtnClick: (() -> Unit)? = {
        dismiss()
    }

    fun getOnPositiveBtnClick(): ((text: String) -> Unit)? {
        return onPositiveBtnClick
    }

    fun setOnPositiveBtnClick(onPositiveBtnClick: ((text: String) -> Unit)?) {
        this.onPositiveBtnClick = onPositiveBtnClick
    }

    /**
     * Returns this so calls can be chained. Every omitted argument resets its field to the default
     * shown, so a second call does not keep values from the first call.
     */
    fun transmit(
        title: String = "标题",
        message: String = "内容",
        hint: String = "",
        defaultText: String = ""
    ) = this.apply {
        this.title = title
        this.message = message
        this.hint = hint
        this.defaultText = defaultText
    }

    fun setInputMaxLength(maxLength: Int) {
        this.maxLength = maxLength
    }

    fun positiveBtn(positiveBtnStr: String): SingleInputDialog {
        this.positiveBtnStr = positiveBtnStr
        return this
    }

    fun negativeBtn(negativeBtnStr: String): SingleInputDialog {
        this.negativeBtnStr = negativeBtnStr
        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(activity).apply {
            this@SingleInputDialog.isCancelable = true
            val view = LayoutInflater.from(this@SingleInputDialog.context).inflate(
                R.layout.dialog_single_input,
                null
            ).apply {
                ViewHolder(this)
            }
            setView(view)
        }.show()
    }

    override fun getTagName(): String {
        return "SingleInputDialog"
    }

    override fun getViewWidth(): Int {
        return context!!.dip2px(300f)
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.tv_title).text = title
            itemView.findViewById<TextView>(R.id.tv_content).text = message
            itemView.findViewById<EditText>(R.id.edt_input).hint = hint
            itemView.findViewById<EditText>(R.id.edt_input).setText(defaultText)
            // For example, with maxLength 20, typing or pasting past 20 characters is cut off by
            // the filter. With 0, the field keeps the filters from its layout.
            if (maxLength != 0) {
                itemView.findViewById<EditText>(R.id.edt_input).filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            }
            itemView.findViewById<TextView>(R.id.btn_confirm).text = positiveBtnStr
            // The callback receives the field's text at the moment of the tap. Nothing here
            // dismisses the dialog, so closing it after a valid entry is up to the callback.
            itemView.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
                onPositiveBtnClick?.let { it(itemView.findViewById<EditText>(R.id.edt_input).getTextStr()) }
            }
            itemView.findViewById<TextView>(R.id.btn_cancel).text = negativeBtnStr
            itemView.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
                onNegativeBtnClick?.invoke()
            }
        }
    }

}
