package com.pelvovel.universalib.origin.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.WindowManager
import com.pelvovel.universalib.R

/**
 * A full-width dialog at the top of the screen that drops down from above (the permission
 * explanation shown while the system asks).
 */
abstract class TopDownDialog : BaseDialog() {

    override fun getViewWidth(): Int = WindowManager.LayoutParams.MATCH_PARENT

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // As in BottomUpDialog, the padding is cleared so the layout spans the full width,
            // here from the top edge.
            decorView.setPadding(0, 0, 0, 0)
            setGravity(Gravity.TOP)
            setWindowAnimations(R.style.universalib_TopDownAnim)
        }
    }
}
