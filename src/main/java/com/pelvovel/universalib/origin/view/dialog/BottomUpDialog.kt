package com.pelvovel.universalib.origin.view.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.WindowManager
import com.pelvovel.universalib.R

/**
 * A full-width dialog at the bottom of the screen that slides in from below; its layout draws
 * its own background.
 */
abstract class BottomUpDialog : BaseDialog() {

    /** The activity the dialog is attached to (null before attach). */
    var mActivity: Activity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set on attach and never cleared in this class.
        mActivity = activity
    }

    override fun getViewWidth(): Int = WindowManager.LayoutParams.MATCH_PARENT

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The decor view's padding is cleared so the layout reaches the sides and bottom of
            // the screen.
            decorView.setPadding(0, 0, 0, 0)
            setGravity(Gravity.BOTTOM)
            // Runs after super.onStart, which already set the MATCH_PARENT width.
            setWindowAnimations(R.style.universalib_BottomUpAnim)
        }
    }
}
