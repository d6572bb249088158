package com.welmeto.app.view.widget

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.TypedValue
import com.welmeto.app.origin.center.UserCenter

/**
 * Background for posts of circles with the watermark switched on: the signed-in user's nickname
 * and id, repeated in faint grey lines tilted by -30° over a white ground.
 */
class WaterMarkDrawable : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        alpha = TEXT_ALPHA
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, Resources.getSystem().displayMetrics)
    }

    /**
     * Read once, when the drawable is made. With no user the text is empty and only the white
     * ground is drawn.
     */
    private val text: String = UserCenter.getUserInfo()?.let { "${it.nickname} ${it.uid}" } ?: ""

    override fun draw(canvas: Canvas) {
        val width = bounds.width()
        val height = bounds.height()
        canvas.drawColor(Color.WHITE)
        if (text.isEmpty() || width <= 0 || height <= 0) {
            return
        }
        val textWidth = paint.measureText(text)
        // The gap between repeats is four text sizes. For example, 13sp at density 2 gives
        // textSize 26px and a gap of 104px.
        val stepX = textWidth + paint.textSize * 4
        val stepY = paint.textSize * 6
        // The rotated grid is drawn over the bounds' diagonal so the corners are covered too.
        val diagonal = Math.sqrt((width * width + height * height).toDouble()).toFloat()
        canvas.save()
        // Translating before rotating turns the grid about the bounds' top-left corner.
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        canvas.rotate(-30f)
        // Starting one diagonal up and left also covers the area the rotation brings in from above
        // and from the left.
        var y = -diagonal
        var row = 0
        while (y < diagonal) {
            // Every other line is shifted by half a step, giving a staggered pattern.
            var x = -diagonal + if (row % 2 == 0) 0f else stepX / 2
            while (x < diagonal) {
                canvas.drawText(text, x, y, paint)
                x += stepX
            }
            y += stepY
            row++
        }
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        // Scales the fixed text alpha and leaves the white ground as it is. For example, 255 gives
        // 0x14 (20) and 128 gives 20 * 128 / 255 = 10.
        paint.alpha = TEXT_ALPHA * alpha / 255
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        private const val TEXT_ALPHA = 0x14
    }
}
