package com.welmeto.app.utils

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod
import android.text.method.Touch
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.TextView

/**
 * LinkMovementMethod whose spans fire only on a short tap: a press held past the long-press
 * timeout is left to the view's long-click listener instead of also clicking the span.
 */
class LinkMovementClickMethod private constructor() : LinkMovementMethod() {

    companion object {
        private val sInstance: LinkMovementClickMethod by lazy { LinkMovementClickMethod() }

        fun getInstance(): MovementMethod = sInstance
    }

    private var downTime = 0L

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            val x = event.x.toInt() - widget.totalPaddingLeft + widget.scrollX
            val y = event.y.toInt() - widget.totalPaddingTop + widget.scrollY
            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val offset = layout.getOffsetForHorizontal(line, x.toFloat())
            val links = buffer.getSpans(offset, offset, ClickableSpan::class.java)
            if (links.isNotEmpty()) {
                if (action == MotionEvent.ACTION_UP) {
                    if (event.eventTime - downTime < ViewConfiguration.getLongPressTimeout()) {
                        links[0].onClick(widget)
                    }
                    Selection.removeSelection(buffer)
                } else {
                    downTime = event.eventTime
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]))
                }
                // View.onTouchEvent has already run inside TextView, so long presses still reach the
                // view's long-click listener.
                return true
            }
            Selection.removeSelection(buffer)
        }
        return Touch.onTouchEvent(widget, buffer, event)
    }
}
