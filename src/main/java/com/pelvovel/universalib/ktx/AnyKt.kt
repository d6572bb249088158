/*
 * Top-level extension helpers for toasts, a busy guard, double-click detection, Gson serialization
 * and Glide image loading. Toasts pick their duration from the message length and try EToast2 when
 * notifications are disabled. The busy guard and the double-click detector keep their state in
 * file-level variables shared by every caller. Both image loaders either use the given dimensions
 * or first decode the URL to a bitmap to learn its size. They then call shapeBody to resize the
 * ImageView from the aspect ratio and reload the bitmap into it with a fade-in.
 */
package com.pelvovel.universalib.ktx

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.GsonBuilder
import com.mic.etoast2.EToast2
import com.pelvovel.universalib.OriginAppData
import com.pelvovel.universalib.R
import com.pelvovel.universalib.glide.GlideRoundTransform

/**
 * Shared busy flag read and set by readyToWork; as a public top-level var it is one value for the
 * whole process.
 */
var isWorking: Boolean = false

@Deprecated("推荐使用 toast(Context,CharSequence) 方法")
fun Any.toast(message: CharSequence) {
    toast(null, message)
}

fun Any.toast(context: Context?, message: CharSequence) {
    // A null context falls back to the app context; messages over 30 characters get LENGTH_LONG,
    // so 31 characters is long and exactly 30 is short.
    showToast(context ?: OriginAppData.context, message, if (message.length > 30) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
}

@SuppressLint("ShowToast")
private fun showToast(context: Context, message: CharSequence, duration: Int) {
    // Notification state is checked against the app context, not the passed one, and an
    // Application context always takes the plain Toast path.
    val areNotificationsEnabled = NotificationManagerCompat.from(OriginAppData.context).areNotificationsEnabled()
    if (!areNotificationsEnabled && context !is Application) {
        // Notifications are off, so the system toast may be hidden; fall back to it only if EToast2 fails
        try {
            EToast2.makeText(context, message.toString(), duration).show()
        } catch (e: Exception) {
            Toast.makeText(context, message, duration).show()
        }
    } else {
        Toast.makeText(context, message, duration).show()
    }
}

/**
 * The normal, success and fail variants all delegate to the same toast call, so they look
 * identical.
 */
fun Any.toastNormal(context: Context?, message: CharSequence) {
    toast(context, message)
}

fun Any.toastSuccess(context: Context?, message: CharSequence) {
    toast(context, message)
}

fun Any.toastFail(context: Context?, message: CharSequence) {
    toast(context, message)
}

fun Any.readyToWork(doSomething: () -> Unit) {
    // Calls made while doSomething is still running, such as from inside it, return without
    // running anything.
    if (isWorking) return
    isWorking = true
    doSomething();
    isWorking = false
}

/**
 * Time of the last counted first click, shared by every doubleClick caller; it starts at 0, so the
 * first call is always a first click.
 */
private var clickTime = 0L

fun Any.doubleClick(
    firstClick: () -> Unit = {},
    doubleClick: () -> Unit,
    delay: Long = 2000L
) {
    // With delay 2000, a call at t and another at t+1500 runs doubleClick; clickTime is not
    // refreshed there, so a call at t+1900 is also a double click, while t+2100 starts over.
    if (System.currentTimeMillis() - clickTime > delay) {
        firstClick()
        clickTime = System.currentTimeMillis()
    } else
        doubleClick.invoke()
}

fun Any.toJson(): String {
    // A new Gson is built per call, and with HTML escaping off, characters like < and & are
    // written as-is instead of as unicode escapes.
    return GsonBuilder().disableHtmlEscaping().create().toJson(this)
}

/**
 * 需要先指定宽高，再指定读取的图片地址
 */
fun ImageView.loadAutoUrl(
    url: String,
    targetWidth: Int = 0,
    targetHeight: Int = 0,
    fn: (isVertical: Boolean) -> Unit = {}
) {
    // Glide rejects loads for a destroyed Activity, so the call returns early; non-Activity
    // contexts pass through.
    if ((context as? Activity)?.isDestroyed == true) return
    var width: Int = targetWidth
    var height: Int = targetHeight
    // A zero in either dimension means the size is unknown, so the bitmap is decoded first and its
    // own width and height are used.
    if (height == 0 || width == 0) {//需要根据图片获取宽高
        Glide.with(context).asBitmap().apply(
            RequestOptions().transform(
                GlideRoundTransform(context, 6)
            )
        ).load(url)
            .into(object : SimpleTarget<Bitmap?>() {
                // The captured width and height are overwritten with the decoded size before the
                // view is resized and the orientation reported; for example, 100x300 gives
                // isVertical true.
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                    width = resource.width
                    height = resource.height
                    shapeBody(width, height)
                    Glide.with(context).load(resource)
                        .transition(GenericTransitionOptions.with(R.anim.fade_in))
                        .into(this@loadAutoUrl)
                    fn(height >= width * 3)
                }
            })
    } else {
        // With known sizes, fn fires immediately, before the image has loaded.
        fn(height >= width * 3)
        shapeBody(width, height)
        Glide.with(context).asBitmap().apply(
            RequestOptions().transform(
                GlideRoundTransform(context, 6)
            )
        ).load(url)
            .into(object : SimpleTarget<Bitmap?>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                    Glide.with(context).load(resource)
                        .transition(GenericTransitionOptions.with(R.anim.fade_in))
                        .into(this@loadAutoUrl)
                }
            })
    }
}

fun ImageView.loadAutoUrlWithoutCompress(
    url: String,
    targetWidth: Int,
    targetHeight: Int,
    fn: (isVertical: Boolean) -> Unit = {}
) {
    if ((context as? Activity)?.isDestroyed == true) return
    var width: Int = targetWidth
    var height: Int = targetHeight
    if (height == 0 || width == 0) {
        Glide.with(context)
            .asBitmap()
            .load(url)
            .apply(
                RequestOptions().transform(
                    GlideRoundTransform(context, 6)
                )
            )
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    width = resource.width
                    height = resource.height
                    shapeBody(width, height)
                    Glide.with(context).load(resource)
                        .transition(GenericTransitionOptions.with(R.anim.fade_in))
                        .into(this@loadAutoUrlWithoutCompress)
                    fn(height >= width * 3)
                }
            })
    } else {
        fn(height >= width * 3)
        shapeBody(width, height)
        Glide.with(context)
            .asBitmap()
            .load(url)
            .apply(
                RequestOptions().transform(
                    GlideRoundTransform(context, 6)
                )
            )
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    Glide.with(context).load(resource)
                        .transition(GenericTransitionOptions.with(R.anim.fade_in))
                        .into(this@loadAutoUrlWithoutCompress)
                }
            })
    }
}

/**
 * 重塑图片宽高
 */
fun ImageView.shapeBody(width: Int, height: Int) {
    // Sizing runs in a posted Runnable, so the layout params are applied on the view's UI thread
    // after work already queued there.
    post(object : Runnable {
        override fun run() {
            var lHeight = height
            val lWidth = width
            val whRatio: Float = (lWidth / 1f / lHeight)//宽高比
            // Landscape: width is fixed at 220dp and height follows the ratio; when the ratio is 3
            // or more (400x100 gives 4), height becomes 80dp and the image is center-cropped.
            if (lWidth > lHeight) {
                val maxWidth = dip2px(context, 220f)
                var targetHeight = maxWidth / whRatio
                if (maxWidth >= 3 * targetHeight) {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    targetHeight = dip2px(context, 80f).toFloat()
                }
                setViewLayoutParams(this@shapeBody, maxWidth, targetHeight.toInt())
            } else if (lWidth == lHeight) {
                // Square images get a fixed 180dp by 180dp box.
                setViewLayoutParams(this@shapeBody, dip2px(context, 180f), dip2px(context, 180f))
            } else {
                // Portrait: height is fixed at 180dp and width follows the ratio, so 200x300 gets
                // 120dp; below a ratio of 1/3, as with 100x400, width becomes 60dp with center
                // crop.
                lHeight = dip2px(context, 180f)
                var width = whRatio * lHeight
                if (lHeight > 3 * width) {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    width = dip2px(context, 60f).toFloat()
                }
                setViewLayoutParams(this@shapeBody, width.toInt(), lHeight)
            }
        }
    })
}
