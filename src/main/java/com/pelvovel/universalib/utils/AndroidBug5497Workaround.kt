package com.pelvovel.universalib.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * Works around adjustResize not resizing full-screen / translucent-status-bar activities: the
 * content view is given the height left above the soft keyboard.
 */
object AndroidBug5497Workaround {

    /**
     * @param drawsUnderStatusBar true when the content starts at the top of the screen (under a
     * transparent status bar), so the status bar is part of the usable height
     */
    fun assistActivity1(activity: Activity, drawsUnderStatusBar: Boolean) {
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        val child: View = content.getChildAt(0) ?: return
        // Kept to restore when the keyboard closes; it may be MATCH_PARENT.
        val originalHeight = child.layoutParams.height
        var lastUsableHeight = 0
        child.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            child.getWindowVisibleDisplayFrame(r)
            // r.bottom is the top of the keyboard. With content below the status bar, the bar's
            // height r.top is subtracted.
            val usableHeight = if (drawsUnderStatusBar) r.bottom else r.bottom - r.top
            // Global layout fires often; relayout happens only when the visible height changed.
            if (usableHeight != lastUsableHeight) {
                val fullHeight = child.rootView.height
                val keyboardHeight = fullHeight - usableHeight
                // A gap over a quarter of the root counts as a keyboard; smaller gaps keep the
                // original height. Example: root 2000, usable 1200 gives 800 > 500, so the height
                // becomes 1200.
                child.layoutParams.height = if (keyboardHeight > fullHeight / 4) {
                    fullHeight - keyboardHeight
                } else {
                    originalHeight
                }
                child.requestLayout()
                lastUsableHeight = usableHeight
            }
        }
    }
}
