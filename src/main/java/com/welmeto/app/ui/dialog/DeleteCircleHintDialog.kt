/*
 * Asks the user to confirm submitting a request to dissolve a circle. The fixed title says this is
 * allowed only once the circle has zero members. Cancel dismisses the dialog, but confirm only
 * calls onPositiveListener and leaves the dialog open, so whoever sets that listener decides when
 * to close it.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.welmeto.app.R

class DeleteCircleHintDialog : BaseDialog() {
    var onPositiveListener: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        this.isCancelable = true
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_circle_hint, null)

        initView(view)
        builder.setView(view)
        val dialog = builder.show()
        return dialog
    }

    private fun initView(contentView: View) {
        contentView.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }

        contentView.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            onPositiveListener?.invoke()
        }

        contentView.findViewById<TextView>(R.id.tv_title).run {
            text = "圈子内成员数量为0时方可解散圈子，确认提交解散申请？"
        }
        // The content view is left with no text, so the title alone carries the message.
        contentView.findViewById<TextView>(R.id.tv_content).run {
            text = ""
        }
    }

    override fun getTagName(): String {
        return "DeleteCircleHintDialog"
    }

    companion object {
        fun newInstance(circleInfo: CircleInfoB): DeleteCircleHintDialog {
            val deleteCircleHintDialog = DeleteCircleHintDialog()
            val bundle = Bundle()
            // The info is stored as Serializable under the key "circleInfo", which any reader of
            // these arguments must use.
            bundle.putSerializable("circleInfo", circleInfo)
            deleteCircleHintDialog.arguments = bundle
            return deleteCircleHintDialog
        }
    }
}
