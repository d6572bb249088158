/*
 * Extension functions on ImageView that load images through Glide into the receiver view, from
 * URLs, local files, drawable resource ids or bitmaps decoded from resources. Every function first
 * returns early if the view's context is an Activity that is finishing (or, in loadUrlByGlide,
 * destroyed), so no request is started for a closing screen. Most string-based variants also
 * return on a null URL, and some on an empty one. Each request is built from RequestOptions
 * (rounding, blur, circle crop, cropping, cache policy) and most add the shared R.anim.fade_in
 * transition before calling into(this).
 */
package com.pelvovel.universalib.ktx

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.pelvovel.universalib.R
import com.pelvovel.universalib.glide.GlideRoundTransform

import java.io.File

import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * ImageView相关
 */

/**
 * uri加载图片
 */
fun ImageView.loadUrl(url: String?) {
    // Null and empty URLs both stop here, so the view keeps whatever image it already shows.
    if (url == null || url == "") return
    // Glide.with(context) is given an Activity here, so the guard avoids starting a load for an
    // Activity that is already finishing.
    if (context is Activity && (context as Activity).isFinishing) return
    Glide.with(context).load(url).transition(GenericTransitionOptions.with(R.anim.fade_in)).into(this)
}

/**
 * uri加载模糊图片
 */
fun ImageView.loadUrlWithBlur(url: String?) {
    if (url == null || url == "") return
    if (context is Activity && (context as Activity).isFinishing) return
    // Blur is applied through bitmapTransform with fixed parameters, so every caller gets the same
    // blur strength.
    Glide.with(context).load(url).transition(GenericTransitionOptions.with(R.anim.fade_in)).apply(bitmapTransform(BlurTransformation(25, 3))).into(this)
}

/**
 * uri加载模糊切圆图片
 */
fun ImageView.loadUrlWithBlur(url: String?, dp: Int) {
    if (url == null || url == "") return
    if (context is Activity && (context as Activity).isFinishing) return
    val glideRoundTransform = GlideRoundTransform(context, dp)
    // MultiTransformation runs its transformations in the order given, so the image is blurred
    // first and the blurred result is then rounded with the dp radius.
    val multi = MultiTransformation<Bitmap>(BlurTransformation(25, 3), glideRoundTransform)
    val requestOptions = RequestOptions()
            .transform(multi)
    Glide.with(context).load(url).transition(GenericTransitionOptions.with(R.anim.fade_in)).apply(requestOptions).into(this)
}

/**
 * 加载静态图片
 */
fun ImageView.loadUrlAsBitmap(url: String?) {
    if (url == null || url == "") return
    if (context is Activity && (context as Activity).isFinishing) return
    // asBitmap decodes only a still bitmap, so an animated source is shown as a single frame.
    Glide.with(context).asBitmap().load(url).transition(GenericTransitionOptions.with(R.anim.fade_in)).into(this)
}

/**
 * 圆角
 */
fun ImageView.loadUrlAsBitmapByRound(url: String?, dp: Int) {
    if (url == null || url == "") return
    if (context is Activity && (context as Activity).isFinishing) return
    val glideRoundTransform = GlideRoundTransform(context, dp)
    val requestOptions = RequestOptions()
            .transform(glideRoundTransform)
    // Same rounding as the blur variant above, but without blur and decoded as a bitmap.
    Glide.with(context).asBitmap().load(url).apply(requestOptions).transition(GenericTransitionOptions.with(R.anim.fade_in)).into(this)
}

/**
 * 加载本地文件，可选淡入动画
 */
fun ImageView.loadUrl(file: File, withAnim: Boolean = true) {
    // A File cannot be null here, so only the Activity state is checked.
    if (context is Activity && (context as Activity).isFinishing) return
    val loadUrl = Glide.with(context).load(file).apply(RequestOptions())
    // The fade-in is added only when withAnim is true; with false the image appears with no
    // transition.
    if (withAnim)
        loadUrl.transition(GenericTransitionOptions.with(R.anim.fade_in))
    loadUrl.into(this)
}


/**
 * 加载动图
 */
fun ImageView.loadUrlByGlide(url: String?, useAnim: Boolean = true) {
    if (url == null) return
    // Unlike the other functions, this one checks isDestroyed rather than isFinishing, and only a
    // null URL is rejected, so an empty string still reaches Glide.
    if (context is Activity && (context as Activity).isDestroyed) return
    // centerCrop scales the image to fill the view and crops any overflow.
    val loadUrl = Glide.with(context).load(url).apply(RequestOptions().centerCrop())
    if (useAnim)
        loadUrl.transition(GenericTransitionOptions.with(R.anim.fade_in))
    loadUrl.into(this)
}

/**
 * There is no URL check here, so the default empty string is passed straight to Glide.
 */
fun ImageView.loadUrlByRound(url: String = "") {
    if (context is Activity && (context as Activity).isFinishing) return
    Glide.with(context).load(url).apply(RequestOptions()
            .transform(GlideRoundTransform(context))).transition(GenericTransitionOptions.with(R.anim.fade_in)).into(this)
}

/**
 * Only null is rejected; the empty-string default is still loaded.
 */
fun ImageView.loadUrlByRound(url: String? = "", dp: Int, placeHolder: Drawable? = null) {
    if (url == null) return
    if (context is Activity && (context as Activity).isFinishing) return
    val requestOptions = RequestOptions().transform(GlideRoundTransform(context, dp))
    // The placeholder is added only when the caller supplies one; null leaves it unset.
    if (placeHolder != null) {
        requestOptions.placeholder(placeHolder)
    }
    Glide.with(context).load(url).apply(requestOptions).transition(GenericTransitionOptions.with(R.anim.fade_in)).into(this)
}

/**
 * 从资源解码为位图后按圆角加载
 */
fun ImageView.loadUrlByRound(drawableRes: Int, dp: Int, placeHolder: Drawable? = null) {
    if (context is Activity && (context as Activity).isFinishing) return
    val requestOptions = RequestOptions().transform(GlideRoundTransform(context, dp))
    if (placeHolder != null) {
        requestOptions.placeholder(placeHolder)
    }
    // The resource is decoded on the calling thread before Glide runs, and BitmapFactory returns
    // null if the resource cannot be decoded as an image.
    val bitmap = BitmapFactory.decodeResource(context.resources, drawableRes)
    Glide.with(context).load(bitmap).apply(requestOptions).transition(GenericTransitionOptions.with(R.anim.fade_in)).into(this)
}

fun ImageView.loadUrlByRound(url: String = "", dp: Int, leftTop: Boolean, leftBottom: Boolean, rightTop: Boolean, rightBottom: Boolean, placeHolder: Drawable? = null) {
    if (context is Activity && (context as Activity).isFinishing) return
    // The four flags are passed to GlideRoundTransform along with dp, one for each corner.
    val requestOptions = RequestOptions().transform(GlideRoundTransform(context, dp, leftTop, leftBottom, rightTop, rightBottom))
    if (placeHolder != null) {
        requestOptions.placeholder(placeHolder)
    }
    Glide.with(context).load(url).apply(requestOptions).transition(GenericTransitionOptions.with(R.anim.fade_in)).into(this)
}

fun ImageView.loadUrlByRound(drawableRes: Int, dp: Int, leftTop: Boolean, leftBottom: Boolean, rightTop: Boolean, rightBottom: Boolean) {
    if (context is Activity && (context as Activity).isFinishing) return
    val requestOptions = RequestOptions().transform(GlideRoundTransform(context, dp, leftTop, leftBottom, rightTop, rightBottom))
    // As in the other resource overload, decoding happens on the calling thread before the load
    // starts.
    val bitmap = BitmapFactory.decodeResource(context.resources, drawableRes)
    Glide.with(context).load(bitmap).apply(requestOptions).transition(GenericTransitionOptions.with(R.anim.fade_in)).into(this)
}

/**
 * The Activity check runs before the null check, the reverse order of the other URL loaders.
 */
fun ImageView.loadUrlByCircle(url: String? = "", placeholder: Int = -1) {
    if (context is Activity && (context as Activity).isFinishing) return
    if (url == null) return
    val contentLoader = Glide.with(context).asBitmap().load(url).apply(RequestOptions()
            .circleCrop())
            .transition(GenericTransitionOptions.with(R.anim.fade_in))
    // -1 means no placeholder, so any other value is applied as a placeholder resource id.
    if (placeholder != -1)
        contentLoader.apply(RequestOptions().placeholder(placeholder))
    contentLoader.into(this)
}

fun ImageView.loadUrlByCircle(drawableRes: Int = 0, placeholder: Int = -1) {
    if (context is Activity && (context as Activity).isFinishing) return
    // With the default drawableRes of 0, Glide is asked to load resource id 0.
    val contentLoader = Glide.with(context).asBitmap().load(drawableRes).apply(RequestOptions()
            .circleCrop())
            .transition(GenericTransitionOptions.with(R.anim.fade_in))
    if (placeholder != -1)
        contentLoader.apply(RequestOptions().placeholder(placeholder))
    contentLoader.into(this)
}

/**
 * 无缓存加载
 */
fun ImageView.loadUrlWithOutCache(url: String = "") {
    if (context is Activity && (context as Activity).isFinishing) return
    val requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
    // Skipping the memory cache as well means each call fetches the image again instead of reusing
    // a cached copy.
    requestOptions.skipMemoryCache(true)
    Glide.with(context).load(url).apply(requestOptions).transition(GenericTransitionOptions.with(R.anim.fade_in)).into(this)
}
