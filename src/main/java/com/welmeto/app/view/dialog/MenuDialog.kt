/*
 * Builds a bottom-up dialog whose rows come from the strings handed to transmitMenu before
 * showing. The list is kept in the fragment arguments, so onCreateDialog can read it back. The
 * listener from setOnMenuClickV2 is a plain field that lives only on this instance. A tap on a row
 * hands its text to that listener and then dismisses.
 */
package com.welmeto.app.view.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.welmeto.app.R

/**
 * Bottom menu of a web page ("复制链接", "使用浏览器打开", …): one row per entry above the close
 * row; a tap reports the entry's text and closes the menu.
 */
class MenuDialog : BottomUpDialog() {

    private var onMenuClickV2: ((menu: String) -> Unit)? = null

    /**
     * Replaces any earlier arguments and returns this, so the call can be chained. The list is
     * copied into an ArrayList because putStringArrayList takes one.
     */
    fun transmitMenu(menus: List<String>): MenuDialog {
        arguments = Bundle().apply {
            putStringArrayList("menus", ArrayList(menus))
        }
        return this
    }

    fun setOnMenuClickV2(listener: (menu: String) -> Unit) {
        onMenuClickV2 = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = true
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.dialog_bottom_opration, null) as ViewGroup
        initContentView(contentView)
        builder.setView(contentView)
        // builder.show() creates and shows the AlertDialog, which becomes the fragment's dialog.
        return builder.show()
    }

    private fun initContentView(contentView: ViewGroup) {
        // The sheet draws its own ground over the transparent dialog window.
        contentView.setBackgroundColor(0xFFFFFFFF.toInt())
        // With no arguments, only the layout's own rows appear.
        val menus = arguments?.getStringArrayList("menus") ?: arrayListOf()
        menus.forEach { menu ->
            // Rows go in above the layout's last child, the close row.
            val item = TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.dip2px(58f))
                gravity = Gravity.CENTER
                text = menu
                textSize = 18f
                setTextColor(0xFF2C2D31.toInt())
                setOnClickListener {
                    // The listener runs before dismiss, while the dialog is still attached.
                    onMenuClickV2?.invoke(menu)
                    dismiss()
                }
            }
            // Each insert at childCount - 1 keeps new rows and dividers after the earlier ones and
            // before the last child. For example, if the layout holds only the close row, the
            // first item goes to index 0, its divider to 1, and the next item to 2.
            contentView.addView(item, contentView.childCount - 1)
            val divider = View(context).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.dip2px(1f))
                setBackgroundColor(0xFFDEDEDE.toInt())
            }
            contentView.addView(divider, contentView.childCount - 1)
        }
        contentView.findViewById<TextView>(R.id.tv_close).setOnClickListener {
            dismiss()
        }
    }

    override fun getTagName() = "MenuDialog"
}
