package com.pelvovel.universalib.utils

import android.app.Activity
import android.os.Build

/**
 * Display cutout ("notch") detection.
 */
object CutoutHelper {

    /**
     * True when the window has a display cutout (Android 9+, once the window is attached).
     */
    fun hasNotchInScreen(activity: Activity): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false
        }
        // rootWindowInsets is null until the view is attached, so an earlier call reports no
        // cutout.
        return activity.window.decorView.rootWindowInsets?.displayCutout != null
    }
}
