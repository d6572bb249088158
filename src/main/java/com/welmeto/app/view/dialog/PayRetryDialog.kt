/*
 * Preconfigures the two-button dialog as a payment-retry prompt whose positive button runs onRetry
 * and then dismisses.
 */
package com.welmeto.app.view.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.welmeto.app.R

class PayRetryDialog(onRetry: () -> Unit) : TwoBtnDialog() {

    /**
     * A no-arg form for system re-creation of the fragment. A dialog rebuilt this way retries
     * nothing when confirmed.
     */
    constructor() : this({})

    override fun getTagName() = "PayRetryDialog"

    init {
        transmit(
            "支付失败？请点击重新支付",
            "如遇到微信支付不成功的情况，请点击下方按钮重新支付。有疑问请添加客服微信：demo_service"
        )
        negativeBtn("取消")
        positiveBtn("重新支付")
        setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
            override fun onPositive(dialog: BaseDialog) {
                onRetry()
                this@PayRetryDialog.dismiss()
            }
        })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).also {
            // Set after the parent builds the dialog, so it overrides any cancelable setting made
            // there. The content text is made selectable so it can be copied.
            isCancelable = false
            it.findViewById<TextView>(R.id.tv_content).setTextIsSelectable(true)
        }
    }
}
