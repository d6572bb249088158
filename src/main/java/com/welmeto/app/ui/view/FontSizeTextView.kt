/*
 * Text view whose pixel size follows the app's font-size setting, choosing among three sizes read
 * from XML attributes. It also guards against index errors thrown during focus changes.
 */
package com.welmeto.app.ui.view

import android.content.Context
import android.graphics.Rect
import android.text.NoCopySpan
import android.text.SpannableString
import android.util.AttributeSet
import android.util.TypedValue
import com.pelvovel.universalib.view.widget.CustomTextView
import com.welmeto.app.AppData
import com.welmeto.app.R

class FontSizeTextView : CustomTextView {

    private var fontSizeS: Float = 0f
    private var fontSizeM: Float = 0f
    private var fontSizeL: Float = 0f

    /**
     * No attributes are read here, so all three sizes stay 0 and the applied size is 0 px.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyAttributes(attrs)
    }

    private fun applyAttributes(rawAttrs: AttributeSet) {
        val attr = context.obtainStyledAttributes(rawAttrs, R.styleable.FontSizeTextView, 0, 0)
        attr.run {
            try {
                // Styleable indices 2, 1 and 0 hold the small, medium and large sizes
                // respectively.
                fontSizeS = getDimension(2, 0f)
                fontSizeM = getDimension(1, 0f)
                fontSizeL = getDimension(0, 0f)
                fontSizeSettingChange()
            } finally {
                recycle()
            }
        }
    }

    /**
     * Public so it can be called again after the setting changes. A setting of 1, 2 or 3 picks S,
     * M or L, and any other value gives 0 px. Because textSize is also in pixels, the size is only
     * reset when it differs.
     */
    fun fontSizeSettingChange() {
        val fontSize = when (AppData.appSettingData.fontSize) {
            1 -> fontSizeS
            2 -> fontSizeM
            3 -> fontSizeL
            else -> 0f
        }
        if (textSize != fontSize) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
        }
    }

    /**
     * If the superclass throws IndexOutOfBoundsException, every NoCopySpan is stripped from
     * SpannableString text. The focus call is not retried.
     */
    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        try {
            super.onFocusChanged(focused, direction, previouslyFocusedRect)
        } catch (e: IndexOutOfBoundsException) {
            val value = this.text
            if (value is SpannableString) {
                value.run {
                    getSpans(0, length, NoCopySpan::class.java).let { spans ->
                        for (span in spans) {
                            removeSpan(span)
                        }
                    }
                }
            }
        }
    }

}
