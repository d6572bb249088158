/*
 * A ScrollView whose content cannot be touched or touch-scrolled, because the view rejects every
 * touch event.
 */
package com.welmeto.app.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class CantScrollScrollView : ScrollView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs,
        defStyleAttr
    )

    /**
     * Returning false without calling super drops each event, so neither this view nor its
     * children handle touches.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean = false

}
