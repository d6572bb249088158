package com.jh.qiniuplayer.util

import android.content.Context

object ScreenUtil {
    /**
     * dp to px, rounded to the nearest pixel.
     */
    fun dip2px(context: Context, dp: Float): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
