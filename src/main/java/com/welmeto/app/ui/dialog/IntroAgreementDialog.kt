/*
 * Shows an agreement and privacy prompt whose body is an HTML string with two links, and reports
 * the user's choice through two optional callbacks. onCreateDialog inflates the layout, fills it
 * through initView and hands it to an AlertDialog builder. Callers set the listeners after
 * newInstance and before a button is tapped.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.pelvovel.universalib.ktx.fromHtmlPro
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.welmeto.app.R
import com.welmeto.app.ktx.linkByUrlWithSpan

/**
 * 用户协议
 *
 */
class IntroAgreementDialog : BottomUpDialog() {

    companion object {
        fun newInstance(): IntroAgreementDialog {
            return IntroAgreementDialog()
        }
    }

    /**
     * Invoked before dismiss when the agree button is tapped; if it is null, the tap only closes
     * the dialog.
     */
    var onAgreeClickListener: (() -> Unit)? = null
    var onDisagreeClickListener: (() -> Unit)? = null

    /**
     * Holds anchor tags for the agreement and the privacy policy, so it must go through HTML
     * parsing before display.
     */
    private val CONTENT =
        "为了给广大用户更好的提供服务，示例应用DemoApp会根据产品功能需要，收集必要的用户信息。\n" +
            "请你务必审慎阅读，充分理解<a href=\"https://m.sample-host.example/announcement/4\" " +
            "target=\"_self\" >《用户协议》</a>和<a href=\"https://m.sample-host.example/announcement/24\" " +
            "target=\"_self\">《隐私政策》</a>条款，如你同意，请点击「同意」开始接受我们的服务。"

    /**
     * 生命构建
     *
     * @param savedInstanceState 恢复数据
     *
     * @return dialog
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        // Back presses and outside taps cannot close it, so the user has to pick one of the two
        // buttons.
        this.isCancelable = false
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.dialog_intro_agreement, null)
        initView(contentView)
        builder.setView(contentView)
        return builder.show()
    }

    /**
     * 初始化View
     */
    private fun initView(contentView: View) {
        val tvTitle: TextView = contentView.findViewById(R.id.tv_title)
        val tvContent: TextView = contentView.findViewById(R.id.tv_content)
        val tvAgree: TextView = contentView.findViewById(R.id.tv_agree)
        val tvDisagree: TextView = contentView.findViewById(R.id.tv_disagree)

        tvTitle.text = "用户协议与隐私政策"
        // The HTML is converted with fromHtmlPro, then handed to linkByUrlWithSpan with underlines
        // off and isInnerOpen set.
        tvContent.linkByUrlWithSpan(CONTENT.fromHtmlPro(), needUnderline = false, isInnerOpen = true)

        tvAgree.setOnClickListener {
            onAgreeClickListener?.invoke()
            dismiss()
        }
        tvDisagree.setOnClickListener {
            onDisagreeClickListener?.invoke()
            dismiss()
        }
    }

    /**
     * dialog tag
     *
     * @return tag
     */
    override fun getTagName() = "AgreementNoticeDialog"
}
