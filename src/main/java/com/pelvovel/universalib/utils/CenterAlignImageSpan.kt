package com.pelvovel.universalib.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * ImageSpan drawn vertically centred on the text of its line (tags in front of comments). The
 * drawable's bounds must be set.
 */
class CenterAlignImageSpan(drawable: Drawable) : ImageSpan(drawable) {

    override fun draw(
            canvas: Canvas,
            text: CharSequence?,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
    ) {
        val image = drawable
        val fm = paint.fontMetricsInt
        // ascent is negative. With y = 100, ascent -40 and descent 10, the text centre is 100 +
        // (-30) / 2 = 85.
        val textCentre = y + (fm.descent + fm.ascent) / 2
        val transY = textCentre - (image.bounds.bottom - image.bounds.top) / 2
        // save/restore keeps the translation from shifting later drawing on the canvas.
        canvas.save()
        canvas.translate(x, transY.toFloat())
        image.draw(canvas)
        canvas.restore()
    }
}
