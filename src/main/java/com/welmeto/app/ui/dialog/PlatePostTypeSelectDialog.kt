/*
 * Shows a bottom sheet with two post-type buttons and a cancel button. Each post-type button reads
 * the integer stored in its view tag, passes it to `onCirclePermissionListener`, and dismisses the
 * sheet. All three buttons share one touch listener that darkens a button while it is pressed. If
 * no listener has been assigned, a tap only dismisses the sheet.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.pelvovel.universalib.ktx.setForegroundColor
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.welmeto.app.R

class PlatePostTypeSelectDialog : BottomUpDialog() {

    var onCirclePermissionListener: ((Int) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = true
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_plate_post_type_select, null)

        contentView.findViewById<TextView>(R.id.btn_index_visible).setOnClickListener {
            // The tag's text must parse as an integer; `toInt()` throws `NumberFormatException`
            // otherwise, and a null tag becomes the string "null", which also throws.
            onCirclePermissionListener?.invoke(it.tag.toString().toInt())
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.btn_index_invisible).setOnClickListener {
            onCirclePermissionListener?.invoke(it.tag.toString().toInt())
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
        // `onTouchListener` is declared below, but as a property it is initialized when the object
        // is constructed, which is before `onCreateDialog` runs.
        contentView.findViewById<TextView>(R.id.btn_index_visible).setOnTouchListener(onTouchListener)
        contentView.findViewById<TextView>(R.id.btn_index_invisible).setOnTouchListener(onTouchListener)
        contentView.findViewById<TextView>(R.id.btn_cancel).setOnTouchListener(onTouchListener)
        builder.setView(contentView)
        val dialog = builder.show()

        return dialog
    }

    override fun getTagName(): String {
        return "PlatePostTypeSelectDialog"
    }

    // Darkens a button while it is pressed and clears it on release or cancel.
    private val onTouchListener: View.OnTouchListener = object : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            when {
                event?.action == MotionEvent.ACTION_DOWN -> {
                    // Lays a partially transparent black foreground over the button.
                    v?.setForegroundColor(0x30000000)
                }

                event?.action == MotionEvent.ACTION_CANCEL -> {
                    // A fully transparent foreground removes the overlay.
                    v?.setForegroundColor(0x00000000)
                }

                event?.action == MotionEvent.ACTION_UP -> {
                    v?.setForegroundColor(0x00000000)
                }
            }
            // Returning false leaves the event unconsumed, so the button still gets its press
            // handling and the click listeners set above still fire.
            return false
        }
    }

}
