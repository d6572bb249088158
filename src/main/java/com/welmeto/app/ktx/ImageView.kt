package com.welmeto.app.ktx

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.welmeto.app.R

/**
 * Round avatar; the default avatar shows while loading and when there is no url.
 */
fun ImageView.loadAvatar(url: String?, @DrawableRes placeholder: Int = R.drawable.me_bg_avatar) {
    // An empty url counts as no url, so the loader never gets "".
    if (url.isNullOrEmpty()) {
        setImageResource(placeholder)
        return
    }
    loadUrlByCircle(url, placeholder)
}

/**
 * This is a plain function for Java callers under its own JVM name. It always uses the default
 * placeholder.
 */
@JvmName("loadAvatarOf")
fun loadAvatar(imageView: ImageView, url: String?) {
    imageView.loadAvatar(url)
}

fun ImageView.loadAvatarWithPlaceholder(url: String?, @DrawableRes placeholder: Int) {
    loadAvatar(url, placeholder)
}
