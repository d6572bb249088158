/*
 * Draws one ring image centred in the bounds. While the list is pulled, the fraction from
 * setPercent scales, fades and turns the ring. After start, the ring is drawn at full size and
 * turned by elapsed time. While running, each draw posts a frame runnable about 16 ms later that
 * only invalidates, so drawing keeps itself going. stop removes the pending frame. percent,
 * running and startTime are shared between the setters and draw.
 */
package com.welmeto.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.baoyz.widget.PullRefreshLayout
import com.baoyz.widget.RefreshDrawable

/**
 * Pull-to-refresh spinner: the ring image [res] at [sizeDp]. While the list is pulled it grows
 * and turns with the pull; while refreshing it spins once a second.
 */
class RedRingRefreshDrawable(
    context: Context,
    layout: PullRefreshLayout,
    @DrawableRes res: Int,
    sizeDp: Int
) : RefreshDrawable(context, layout) {

    companion object {
        private const val TURN_MILLIS = 1000L
        private const val FRAME_MILLIS = 16L
    }

    /**
     * mutate keeps alpha and colour-filter changes on this copy from reaching other users of the
     * same resource.
     */
    private val ring: Drawable? = ContextCompat.getDrawable(context, res)?.mutate()
    private val sizePx = (sizeDp * context.resources.displayMetrics.density).toInt()
    private var percent = 0f
    private var running = false
    private var startTime = 0L
    private var alphaValue = 255

    private val frame = Runnable { invalidateSelf() }

    override fun setPercent(percent: Float) {
        this.percent = percent.coerceIn(0f, 1f)
        invalidateSelf()
    }

    override fun start() {
        if (running) return
        running = true
        startTime = SystemClock.uptimeMillis()
        invalidateSelf()
    }

    override fun stop() {
        running = false
        unscheduleSelf(frame)
        invalidateSelf()
    }

    override fun isRunning(): Boolean = running

    override fun getIntrinsicWidth(): Int = sizePx

    override fun getIntrinsicHeight(): Int = sizePx

    override fun draw(canvas: Canvas) {
        val ring = ring ?: return
        // At a pull of 0.5 the ring is half size and half alpha, turned 180°. At zero pull nothing
        // is drawn.
        val scale = if (running) 1f else percent
        if (scale <= 0f) return
        // For example, 2250 ms after start: 2250 % 1000 = 250, and 250 × 360 / 1000 gives 90°.
        val degrees = if (running) {
            (SystemClock.uptimeMillis() - startTime) % TURN_MILLIS * 360f / TURN_MILLIS
        } else {
            percent * 360f
        }
        val cx = bounds.exactCenterX()
        val cy = bounds.exactCenterY()
        val half = sizePx * scale / 2
        canvas.save()
        canvas.rotate(degrees, cx, cy)
        ring.setBounds((cx - half).toInt(), (cy - half).toInt(), (cx + half).toInt(), (cy + half).toInt())
        // The scale is applied on top of the alpha given through setAlpha, so the ring fades in
        // with the pull.
        ring.alpha = (alphaValue * scale).toInt()
        ring.draw(canvas)
        canvas.restore()
        // Only a running spinner schedules its next frame, so a pulled but idle ring redraws only
        // when percent changes.
        if (running) {
            scheduleSelf(frame, SystemClock.uptimeMillis() + FRAME_MILLIS)
        }
    }

    override fun setAlpha(alpha: Int) {
        alphaValue = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        ring?.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
