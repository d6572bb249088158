/*
 * Shows a non-cancelable agreement or notice in an AlertDialog whose title, HTML content and mode
 * come from the arguments bundle built by newInstance. onCreateDialog inflates the layout and lets
 * initView fill it before the dialog is shown. In agreement mode a second button calls
 * UserCenter.logOut, while the main button runs onAgree and then dismisses. In text-notice mode
 * only the main button is wired, and its label changes.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.pelvovel.universalib.ktx.fromHtmlPro
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.R
import com.welmeto.app.ktx.linkByUrlWithSpan
import com.welmeto.app.origin.center.UserCenter

class AgreementNoticeDialog : BaseDialog() {

    companion object {
        fun newInstance(title: String, content: String, isTextNotice: Boolean = false) = AgreementNoticeDialog().apply {
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("content", content)
            bundle.putBoolean("isTextNotice", isTextNotice)
            arguments = bundle
        }
    }

    /**
     * The caller sets this after newInstance. It is not stored in the arguments, and only the main
     * button invokes it, before dismissing.
     */
    var onAgree: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder =
                AlertDialog.Builder(activity)
        // With cancel disabled, back presses and outside taps do not close the dialog, so closing
        // depends on the button handlers below.
        setCancelable(false)
        val inflate =
                LayoutInflater.from(
                        context).inflate(R.layout.dialog_agreement_notice, null)
        initView(inflate)
        builder.setView(inflate)
        return builder.show()
    }

    private fun initView(inflate: View) {
        val title = arguments!!.getString("title")
        // The content must be present or this line throws; the title may be null.
        val content = arguments!!.getString("content")!!

        inflate.findViewById<PrimaryButtonView>(R.id.tv_agree).setText(if (arguments!!.getBoolean("isTextNotice", false)) "我知道了" else "同意")
        inflate.findViewById<TextView>(R.id.tv_title).text = title
        inflate.findViewById<TextView>(R.id.tv_content).linkByUrlWithSpan(content.fromHtmlPro())
        // The disagree button is made visible and wired only for agreements; its handler logs out
        // and does not dismiss the dialog itself.
        if (!arguments!!.getBoolean("isTextNotice", false)) {
            inflate.findViewById<TextView>(R.id.tv_disagree).visible()
            inflate.findViewById<TextView>(R.id.tv_disagree).setOnClickListener { UserCenter.logOut() }
        }
        inflate.findViewById<PrimaryButtonView>(R.id.tv_agree).setOnClickListener {
            onAgree?.invoke()
            dismiss()
        }
    }

    override fun getTagName(): String {
        return "AgreementNoticeDialog"
    }

}
