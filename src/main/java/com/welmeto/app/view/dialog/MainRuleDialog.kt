/*
 * Shows a bottom-up rules dialog that the user must agree to before a circle creation request
 * moves on. setRequest is meant to be chained before showing. onCreateDialog inflates the layout,
 * and the inner ViewHolder hands the view to init, which wires the rule link, the agree toggle and
 * the next-step button around the shared isRedRule flag. The next screen opened depends on the
 * request's type.
 */
package com.welmeto.app.view.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelvovel.repository.bean.request.CircleCreationRequestB
import com.pelvovel.universalib.ktx.dyeWithClick
import com.pelvovel.universalib.ktx.toastFail
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.R
import com.welmeto.app.utils.UIHelper

class MainRuleDialog : BottomUpDialog() {
    /**
     * Agreement state, toggled by taps on the agree text. It starts false on each new instance, so
     * the next-step button begins disabled.
     */
    private var isRedRule: Boolean = false
    private lateinit var request: CircleCreationRequestB

    fun setRequest(request: CircleCreationRequestB): MainRuleDialog {
        this.request = request

        return this
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)

        // 设置外部可点击取消
        isCancelable = true

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_main_rule_top, null)
        ViewHolder(view)
        builder.setView(view)

        // 创建弹窗
        val dialog = builder.show()

        return dialog
    }


    inner class ViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
        init {
            init(itemView)
        }
    }

    private fun init(itemView: View) {
        val tvAgree = itemView.findViewById<TextView>(R.id.tv_agree_main_rule)
        val tvTarget = tvAgree.text.subSequence(0, tvAgree.text.indexOf('《')).toString()
        val content = SpannableStringBuilder(tvTarget)

        // The link span runs from the first '《' through the last '》', and the +1 makes the closing
        // bracket part of the range. For the text 'I agree 《Rules》' that gives 8 to 15.
        val start = tvAgree.text.indexOf('《')
        val end = tvAgree.text.lastIndexOf('》') + 1
        val color = 0xFF225C71.toInt()
        tvAgree.dyeWithClick(start, end, color) {
            UIHelper.gotoWebViewActivity(context!!, "https://m.circle-app.example/announcement/3", getString(R.string.dialog_main_rule))
        }

        // Each tap flips the flag and mirrors it onto the text's activated state and the button's
        // enabled state, so a second tap withdraws agreement.
        tvAgree.setOnClickListener {
            this@MainRuleDialog.isRedRule = !this@MainRuleDialog.isRedRule
            tvAgree.isActivated = this@MainRuleDialog.isRedRule
            itemView.findViewById<PrimaryButtonView>(R.id.btn_next_step).setEnabled(this@MainRuleDialog.isRedRule)
        }

        itemView.findViewById<PrimaryButtonView>(R.id.btn_next_step).isEnabled = false


        val bgContent = itemView.findViewById<ConstraintLayout>(R.id.bg_content)
        bgContent.setOnClickListener {
            UIHelper.gotoWebViewActivity(context!!, "https://m.circle-app.example/announcement/3", getString(R.string.dialog_main_rule))
        }

        itemView.findViewById<PrimaryButtonView>(R.id.btn_next_step).setOnClickListener {
            // The flag is checked again here, so a click without agreement only shows the failure
            // toast and goes no further.
            if (!this@MainRuleDialog.isRedRule) {
                toastFail(context, getString(R.string.dialog_main_rule_btn_next_step_fail))
                return@setOnClickListener
            }

            // Dismissed before navigating; without a request set through setRequest (as after
            // recreation) there is nothing to navigate with.
            this@MainRuleDialog.dismiss()
            if (!::request.isInitialized) return@setOnClickListener
            // A free-type request goes straight to the edit screen, and any other type code goes
            // to the paid-type chooser first.
            if (request.type == CircleCreationRequestB.TYPE.FREE.code) {
                UIHelper.gotoCircleCreationEditActivity(context!!, this@MainRuleDialog.request)
            } else {
                UIHelper.gotoPaidTypeChooseActivity(context!!, this@MainRuleDialog.request)
            }
        }
    }

    override fun getTagName() = "mainRule"
}
