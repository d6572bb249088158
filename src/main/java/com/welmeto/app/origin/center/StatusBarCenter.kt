/*
 * Applies a status bar color through StatusBarUtils and picks light or dark icon mode to match it.
 */
package com.welmeto.app.origin.center

import android.app.Activity
import android.os.Build
import com.pelvovel.universalib.utils.StatusBarUtils
import com.welmeto.app.R

object StatusBarCenter {
    fun transparent(activity: Activity) {
        StatusBarUtils.transparencyBar(activity)
    }

    fun setColor(activity: Activity, color: Int) {
        // Below Android M the requested color is replaced by R.color.black_alpha50.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setColor(activity, color)
        } else {
            StatusBarUtils.setColor(activity, R.color.black_alpha50)
        }

        // color is compared with resource ids, so light mode applies only when one of these three
        // ids is passed.
        if (color == R.color.white || color == R.color.colorBackground ||
                color == R.color.colorBackground2) {
            StatusBarUtils.StatusBarLightMode(activity)
        } else {
            StatusBarUtils.StatusBarDarkMode(activity)
        }
    }
}
