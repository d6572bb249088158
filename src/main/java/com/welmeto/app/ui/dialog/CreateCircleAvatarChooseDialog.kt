/*
 * Offers three choices in a bottom-up dialog for a new circle's avatar: use the default, pick from
 * the album, or cancel. Callers assign onChooseDefaultListener and onChooseFromAlbumListener on
 * the instance before showing it. Each option button runs its listener, if one is set, then
 * dismisses, and cancel only dismisses.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.welmeto.app.R

class CreateCircleAvatarChooseDialog : BottomUpDialog() {
    var onChooseDefaultListener : (() -> Unit)?= null
    var onChooseFromAlbumListener : (() -> Unit)? = null
    companion object {
        /**
         * Takes no arguments; listeners must still be set on the returned instance.
         */
        fun newInstance(): CreateCircleAvatarChooseDialog {
            return CreateCircleAvatarChooseDialog()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)

        this.isCancelable = true

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_create_circle_avatar_choose, null) as ViewGroup
        initContentView(view)

        builder.setView(view)

        val dialog = builder.show()

        return dialog
    }

    private fun initContentView(contentView: ViewGroup) {
        // With a null listener this button behaves just like cancel.
        contentView.findViewById<TextView>(R.id.tv_choose_default).setOnClickListener {
            onChooseDefaultListener?.invoke()
            dismiss()
        }

        contentView.findViewById<TextView>(R.id.tv_choose_from_album).setOnClickListener {
            onChooseFromAlbumListener?.invoke()
            dismiss()
        }

        contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }

    override fun getTagName(): String {
        return "CreateCircleAvatarChooseDialog"
    }
}
