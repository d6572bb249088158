/*
 * Shows an editable remark dialog. transmitData stores the item and its list position, and
 * onCreateDialog inflates the layout and lets the inner holder prefill and wire it. A non-empty
 * confirm hands the text and the position to onInputListener. Set the listener and the data before
 * showing, because the holder reads them only once, when the dialog is built.
 */
package com.welmeto.app.view.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import com.pelvovel.repository.bean.AskB
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.setSelectionEnd
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.welmeto.app.R
import kotlinx.android.synthetic.main.dialog_modify_remark.view.*

class ModifyRemarkDialog : BaseDialog() {

    // Receives the edited text and the stored position. While this is null, confirming only
    // dismisses the dialog.
    var onInputListener: ((remark: String, position: Int) -> Unit)? = null
    var ask: AskB? = null
    var mPosition: Int? = null

    // 320 dp converted to pixels. context!! throws if this is called while the fragment is
    // detached.
    override fun getViewWidth(): Int = context!!.dip2px(320f)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = true
        // The holder object is not kept. Its init block does all the wiring, once per built
        // dialog.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_modify_remark, null).also { ViewHolder(it) }
        builder.setView(view)
        return builder.show()
    }

    override fun getTagName(): String = "modifyRemark"

    // Must be called before the dialog is shown: the view holder prefills the remark from ask,
    // and the confirm click asserts mPosition.
    fun transmitData(ask: AskB?, position: Int?): ModifyRemarkDialog {
        this.ask = ask
        this.mPosition = position
        return this
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

        init {
            ask?.remark?.let { itemView.et_remark.setText(it) }
            itemView.et_remark.setSelectionEnd()
            itemView.tv_confirm.setOnClickListener {
                val text = itemView.et_remark.text
                // Empty text shows a toast and keeps the dialog open, so the listener never
                // receives an empty remark.
                if (TextUtils.isEmpty(text)) {
                    toast(context, "不能为空")
                    return@setOnClickListener
                }
                dismiss()
                onInputListener?.let {
                    // mPosition!! throws when a listener is set but transmitData passed no
                    // position.
                    onInputListener!!.invoke(text.toString(), mPosition!!)
                }
            }
        }
    }

}
