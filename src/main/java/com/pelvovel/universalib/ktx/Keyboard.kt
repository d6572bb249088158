/*
 * Drives the soft keyboard through InputMethodManager and measures it from the decor view's
 * visible frame on each global layout.
 */
package com.pelvovel.universalib.ktx

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

private fun Context.inputMethodManager() = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

fun EditText.showKeyBoard() {
    // The keyboard is shown for the focused view, so focus is taken first.
    requestFocus()
    context.inputMethodManager().showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun EditText.hideKeyBoard() {
    context.inputMethodManager().hideSoftInputFromWindow(windowToken, 0)
}

fun Activity.hideKeyBoard() {
    // Without a focused view the decor view's token still names the window.
    val view = currentFocus ?: window.decorView
    inputMethodManager().hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Reports the soft keyboard's height each time it opens, closes or resizes (0 when closed).
 */
fun EditText.addKeyBoardListener(activity: Activity, onChange: (keybordHeight: Int) -> Unit) {
    val root = activity.window.decorView
    // -1 matches no real height, so the first layout always reports, even 0.
    var lastHeight = -1
    root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val visible = Rect()
            root.getWindowVisibleDisplayFrame(visible)
            // E.g. root 2400 px, visible bottom 1500: 900 px covered, above 342 (2400 / 7), so 900
            // is reported.
            val covered = root.height - visible.bottom
            // Less than a seventh of the screen is a navigation bar, not a keyboard.
            val keyboardHeight = if (covered > root.height / 7) covered else 0
            if (keyboardHeight != lastHeight) {
                lastHeight = keyboardHeight
                onChange(keyboardHeight)
            }
        }
    })
}
