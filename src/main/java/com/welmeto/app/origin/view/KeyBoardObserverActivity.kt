package com.welmeto.app.origin.view

import android.graphics.Rect
import android.os.Bundle
import android.view.ViewTreeObserver

/**
 * Activity that watches the soft keyboard: after each layout pass it compares the visible window
 * height with the root height and reports changes through onKeyBoardChange.
 */
abstract class KeyBoardObserverActivity : BaseViewActivity() {

    /** Current keyboard height in px, 0 while it is hidden. */
    var keyBoardHeight = 0
        private set

    private val visibleRect = Rect()

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val root = window.decorView
        root.getWindowVisibleDisplayFrame(visibleRect)
        // The root height minus the bottom of the visible frame is the covered part. For example,
        // a 2340 px root with the frame ending at 1440 leaves 900 px covered.
        val hidden = root.rootView.height - visibleRect.bottom
        // Less than a fifth of the screen is taken as the navigation bar, not a keyboard.
        val height = if (hidden > root.rootView.height / 5) hidden else 0
        // The callback fires only when the height changes, not on every layout pass.
        if (height != keyBoardHeight) {
            keyBoardHeight = height
            onKeyBoardChange(height > 0, height)
        }
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Called when the keyboard is shown, hidden or changes height.
     */
    open fun onKeyBoardChange(isShow: Boolean, keyBoardHeight: Int) {
    }

    override fun onDestroy() {
        // The listener must be taken off the decor view's observer or it keeps running for this
        // activity.
        window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        super.onDestroy()
    }
}
