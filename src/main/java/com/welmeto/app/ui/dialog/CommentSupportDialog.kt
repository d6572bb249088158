/*
 * A plain Dialog that hides the soft keyboard of its comment EditText before it cancels, so every
 * cancel also closes the keyboard.
 */
package com.welmeto.app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import com.pelvovel.universalib.ktx.hideKeyBoard
import com.welmeto.app.R

class CommentSupportDialog: Dialog {

    constructor(context: Context) : super(context)
    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener) : super(
        context,
        cancelable,
        cancelListener
    )
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    /**
     * Expects the content to contain et_comment, which is looked up again on every cancel.
     */
    override fun cancel() {
        findViewById<EditText>(R.id.et_comment).hideKeyBoard()
        super.cancel()
    }

}
