/*
 * Shows a cancelable confirmation dialog for leaving a circle, listing the circle's quit tips and
 * holding the confirm button disabled until a countdown ends. Create it through newInstance so the
 * circle info is in the arguments, because initView reads it back from there. Set
 * onPositiveListener before the user can press confirm.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ExitCircleHintDialog: BottomUpDialog() {

    companion object {
        /**
         * Puts the circle info into the fragment arguments under "circleInfo", the same key
         * initView reads with a non-null assertion.
         */
        fun newInstance(circleInfo: CircleInfoB): ExitCircleHintDialog {
            val exitCircleHintDialog = ExitCircleHintDialog()
            val argument = Bundle()
            argument.putSerializable("circleInfo", circleInfo)
            exitCircleHintDialog.arguments = argument
            return exitCircleHintDialog
        }
    }

    /**
     * Called on confirm; the dialog does not dismiss itself, so the caller decides what happens
     * next.
     */
    var onPositiveListener: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var builder = AlertDialog.Builder(activity)
        isCancelable = true
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_exit_circle_hint, null)
        initView(contentView)
        builder.setView(contentView)
        // show() displays the AlertDialog and returns it as this fragment's dialog.
        return builder.show()
    }

    private fun initView(contentView: View) {
        contentView.findViewById<PrimaryButtonView>(R.id.btn_confirm).setOnClickListener {
            onPositiveListener?.invoke()
        }

        val circleInfo = arguments!!.getSerializable("circleInfo") as CircleInfoB
        val tvContent = contentView.findViewById<TextView>(R.id.tv_content)
        // Each quit tip goes on its own line; an empty list leaves the text blank.
        tvContent.text = circleInfo.userQuitTipsMsgList.joinToString("\n")

        // The confirm button stays disabled during a 15 second countdown
        contentView.findViewById<PrimaryButtonView>(R.id.btn_confirm).isEnabled = false
        CoroutineScope(Dispatchers.Main).launch {
            // The label shows 15 down to 1, with a one-second delay after each, so the button is
            // enabled after about 15 seconds.
            var index = 15
            while (index > 0) {
                contentView.findViewById<PrimaryButtonView>(R.id.btn_confirm).setText("确认退出圈子（${index}s）")
                index--
                delay(1000)
            }
            // The label changes to the plain confirm label, with no seconds suffix.
            contentView.findViewById<PrimaryButtonView>(R.id.btn_confirm).setText("确认退出圈子")
            contentView.findViewById<PrimaryButtonView>(R.id.btn_confirm).isEnabled = true
        }
    }

    override fun getTagName(): String {
        return "ExitCircleHintDialog"
    }

}
