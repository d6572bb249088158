/*
 * Changes the status bar of an activity's window, and each method returns early on a null activity
 * or an Android version that is too old. setColor and transparencyBar both drop the translucent
 * flag, let the window draw the bar background, then set the bar colour. transparencyBar also lays
 * the content out under the bar. The two mode methods flip only the light-status-bar flag.
 */
package com.pelvovel.universalib.utils

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Status bar colour and icon mode. A null activity is ignored.
 */
@Suppress("FunctionName")
object StatusBarUtils {

    fun setColor(activity: Activity?, @ColorRes color: Int) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }
        val window = activity.window
        // The translucent flag would override statusBarColor, so it is cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // color is a resource id, resolved to a colour value here.
        window.statusBarColor = ContextCompat.getColor(activity, color)
    }

    /**
     * Dark icons, for light status bars (Android 6+).
     */
    fun StatusBarLightMode(activity: Activity?) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        val decor = activity.window.decorView
        // OR keeps the other system UI flags already set.
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /**
     * Light icons, for dark status bars.
     */
    fun StatusBarDarkMode(activity: Activity?) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        val decor = activity.window.decorView
        // AND with the inverted flag clears only the light flag.
        decor.systemUiVisibility = decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    /**
     * Lets the content draw under a transparent status bar.
     */
    fun transparencyBar(activity: Activity?) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val decor = window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or
                // Stable layout keeps the content insets from changing when the system bars show
                // or hide.
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = android.graphics.Color.TRANSPARENT
    }
}
