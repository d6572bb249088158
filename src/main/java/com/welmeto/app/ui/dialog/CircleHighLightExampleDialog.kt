/*
 * Shows a fixed example layout as a cancelable bottom dialog whose only wired control is a close
 * icon that dismisses it.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.welmeto.app.R

class CircleHighLightExampleDialog : BottomUpDialog() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = true
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.dialog_circle_high_light_example, null)
        initView(contentView)
        builder.setView(contentView)
        return builder.show()
    }

    /**
     * Expects the layout to hold an ImageView with id iv_close; nothing else in it gets a
     * listener.
     */
    private fun initView(contentView: View) {
        contentView.findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
    }

    override fun getTagName() = "CircleHighLightExampleDialog"

}
