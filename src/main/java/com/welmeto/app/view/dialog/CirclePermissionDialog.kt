/*
 * Shows a bottom-up dialog with three circle permission choices and a cancel button, and reports
 * the choice through onCirclePermissionListener. Each choice button carries its value in its view
 * tag, which the shared click listener parses as an Int before dismissing. Cancel only dismisses.
 * A shared touch listener tints any of the four buttons while pressed.
 */
package com.welmeto.app.view.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.pelvovel.universalib.ktx.setForegroundColor
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.welmeto.app.R

/**
 * @describe：圈子权限选择弹窗
 *
 */
class CirclePermissionDialog : BottomUpDialog() {
    override fun getTagName(): String {
        return "pickPictureType"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = true
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_circle_permission, null)
        view.apply {
            findViewById<TextView>(R.id.btn_all).setOnClickListener(onClickListener)
            findViewById<TextView>(R.id.btn_owner).setOnClickListener(onClickListener)
            findViewById<TextView>(R.id.btn_guest).setOnClickListener(onClickListener)
            findViewById<TextView>(R.id.btn_cancel).setOnClickListener(onClickListener)
            // The touch listener returns false, so the press tint does not stop the click listener
            // from firing.
            findViewById<TextView>(R.id.btn_all).setOnTouchListener(onTouchListener)
            findViewById<TextView>(R.id.btn_owner).setOnTouchListener(onTouchListener)
            findViewById<TextView>(R.id.btn_guest).setOnTouchListener(onTouchListener)
            findViewById<TextView>(R.id.btn_cancel).setOnTouchListener(onTouchListener)
        }
        builder.setView(view)
        return builder.show()
    }

    /**
     * Property initializers run when the dialog object is constructed, so this and onTouchListener
     * are already set when onCreateDialog attaches them.
     */
    private val onClickListener = View.OnClickListener {
        when (it.id) {
            // The tag is parsed as an Int, e.g. tag "2" gives invoke(2); a missing tag becomes the
            // string "null" and, like any non-numeric tag, makes toInt throw.
            R.id.btn_all -> onCirclePermissionListener?.invoke(it.tag.toString().toInt())
            R.id.btn_owner -> onCirclePermissionListener?.invoke(it.tag.toString().toInt())
            R.id.btn_guest -> onCirclePermissionListener?.invoke(it.tag.toString().toInt())

        }
        // Runs for every button; cancel matches no branch and so only closes the dialog.
        dismiss()
    }

    private val onTouchListener = View.OnTouchListener { v, event ->
        if (event?.action == MotionEvent.ACTION_DOWN) {
            // Color.BLACK is 0xFF000000, and masking with 0x30000000 leaves black at alpha 0x30,
            // about 19% opacity, laid over the button.
            v?.run { setForegroundColor(Color.BLACK.and(0x30000000)) }
        } else if (event?.action == MotionEvent.ACTION_CANCEL || event?.action == MotionEvent.ACTION_UP) {
            // 0 is fully transparent, which clears the tint on release or cancel.
            v?.run { setForegroundColor(0) }
        }
        false
    }

    /**
     * Receives the parsed tag of the chosen button; if it is null, the choice is dropped and the
     * dialog still closes.
     */
    var onCirclePermissionListener: ((Int) -> Unit)? = null

}
