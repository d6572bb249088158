/*
 * Shows a top-down dialog with a title and body text, both taken from its arguments `Bundle`,
 * which `newInstance` fills under the keys "title" and "content". `onStart` then dims the window
 * behind the dialog.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import com.pelvovel.universalib.origin.view.dialog.TopDownDialog
import com.welmeto.app.R

class PermissionDescDialog : TopDownDialog() {
    override fun onStart() {
        super.onStart()
        // The dim flag alone is not enough. The window attributes are copied, `dimAmount` is set
        // to 0.4, and the copy is assigned back so the window applies it.
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        val lp = dialog?.window?.attributes
        lp?.dimAmount = 0.4f
        dialog?.window?.attributes = lp
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = true
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_permission_desc, null)

        // `requireArguments()` throws if the dialog was created without `newInstance`, because no
        // `Bundle` is set then.
        contentView!!.findViewById<TextView>(R.id.tv_title).setText(requireArguments().getString("title"))
        contentView.findViewById<TextView>(R.id.tv_content).setText(requireArguments().getString("content"))
        builder.setView(contentView)
        val dialog = builder.show()

        return dialog
    }

    override fun getTagName(): String {
        return "PermissionDescDialog"
    }

    companion object {
        /**
         * Use this factory to create the dialog: it stores both strings in the arguments `Bundle`
         * that `onCreateDialog` reads.
         */
        fun newInstance(title : String,content:String): PermissionDescDialog {
            val fragment = PermissionDescDialog()
            val args = Bundle()
            args.putString("title",title)
            args.putString("content",content)
            fragment.arguments = args
            return fragment
        }
    }

}
