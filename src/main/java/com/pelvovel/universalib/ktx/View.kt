package com.pelvovel.universalib.ktx

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.ColorInt

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

@JvmName("visibleOf")
fun visible(view: View?) {
    view?.visible()
}

@JvmName("goneOf")
fun gone(view: View?) {
    view?.gone()
}

/**
 * Sets VISIBLE on every view; the receiver is only the place the call is made from.
 */
fun Any.showAllViews(vararg views: View?) {
    views.forEach { it?.visible() }
}

fun Any.hideAllViews(vararg views: View?) {
    views.forEach { it?.gone() }
}

/**
 * Form called with the calling screen as first argument, e.g. hideAllViews(this, a, b).
 */
fun showAllViews(context: android.content.Context?, vararg views: View?) {
    views.forEach { it?.visible() }
}

fun hideAllViews(context: android.content.Context?, vararg views: View?) {
    views.forEach { it?.gone() }
}

fun inVisibleAllViews(context: android.content.Context?, vararg views: View?) {
    views.forEach { it?.invisible() }
}

private fun View.changeLayoutParams(change: ViewGroup.LayoutParams.() -> Unit) {
    // A view without a parent has no params yet. WRAP_CONTENT defaults are created so the change
    // still applies.
    val params = layoutParams ?: ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    params.change()
    // Assigned back so the view requests a new layout.
    layoutParams = params
}

fun View.setWidth(width: Int) {
    changeLayoutParams { this.width = width }
}

fun View.setHeight(height: Int) {
    changeLayoutParams { this.height = height }
}

@JvmName("setHeightOf")
fun setHeight(view: View?, height: Int) {
    view?.setHeight(height)
}

/**
 * Replaces width and height (MATCH_PARENT = -1, WRAP_CONTENT = -2).
 */
fun View.setViewLayoutParams(width: Int, height: Int) {
    changeLayoutParams {
        this.width = width
        this.height = height
    }
}

@JvmName("setViewLayoutParamsOf")
fun setViewLayoutParams(view: View?, width: Int, height: Int) {
    view?.setViewLayoutParams(width, height)
}

private fun View.changeMargins(change: ViewGroup.MarginLayoutParams.() -> Unit) {
    // Margins change only when the params are MarginLayoutParams. Otherwise this does nothing.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.change()
    layoutParams = params
}

fun View.setMarginTop(px: Int) {
    changeMargins { topMargin = px }
}

fun View.setMarginBottom(px: Int) {
    changeMargins { bottomMargin = px }
}

fun View.setMarginRight(px: Int) {
    changeMargins { rightMargin = px }
}

@JvmName("setMarginRightOf")
fun setMarginRight(view: View?, px: Int) {
    view?.setMarginRight(px)
}

/**
 * Paints [color] over the view (a translucent colour gives a pressed look; 0 clears it).
 * Before Android 6 only FrameLayouts have a foreground.
 */
fun View.setForegroundColor(@ColorInt color: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        foreground = ColorDrawable(color)
    } else if (this is FrameLayout) {
        foreground = ColorDrawable(color)
    }
}

/**
 * Ignores clicks that come within [intervalMs] of the last handled one.
 */
private class GuardedClickListener(
        private val intervalMs: Long,
        private val onClick: (View) -> Unit
) : View.OnClickListener {
    private var lastClickAt = 0L

    override fun onClick(v: View) {
        // elapsedRealtime is not affected by changes to the wall clock.
        val now = SystemClock.elapsedRealtime()
        // 0 means no click yet, so the first tap always passes.
        if (lastClickAt != 0L && now - lastClickAt < intervalMs) {
            return
        }
        // Only handled clicks move the window. Ignored taps do not extend it.
        lastClickAt = now
        onClick.invoke(v)
    }
}

private const val CLICK_GUARD_MS = 500L

/**
 * Click listener that ignores a second tap within half a second (double submissions).
 */
fun View.setOnClickListenerPro(onClick: (View) -> Unit) {
    setOnClickListener(GuardedClickListener(CLICK_GUARD_MS, onClick))
}

fun View.setOnClickListenerProV2(listener: View.OnClickListener) {
    setOnClickListener(GuardedClickListener(CLICK_GUARD_MS) { listener.onClick(it) })
}

fun View.setOnClickListenerWithDelay(listener: View.OnClickListener, delayMs: Long) {
    // A delayMs of 0 or less lets every click through.
    setOnClickListener(GuardedClickListener(delayMs) { listener.onClick(it) })
}

/**
 * Draws the view into a bitmap once it is laid out and hands the bitmap to [onDone].
 */
fun View.screenShot(onDone: (Bitmap) -> Unit) {
    // Posted so it runs after the pending layout pass. A view that still has zero size then gets
    // no callback.
    post {
        if (width <= 0 || height <= 0) {
            return@post
        }
        // ARGB_8888 takes 4 bytes per pixel, so a 1080×1920 view needs about 8 MB.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        draw(Canvas(bitmap))
        onDone(bitmap)
    }
}

@JvmName("screenShotOf")
fun screenShot(view: View, onDone: (Bitmap) -> Unit) {
    view.screenShot(onDone)
}
