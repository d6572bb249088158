package com.welmeto.app.ktx

import android.content.Context
import com.welmeto.app.AppData

/**
 * One of three sizes by the user's font-size setting: 3 large, 2 medium, 1 small; medium when
 * the setting holds anything else. The sizes are the CSS px the article pages take, as whole
 * numbers.
 */
fun getCurrentFontSize(large: Float, medium: Float, small: Float): Int {
    return when (AppData.appSettingData.fontSize) {
        3 -> large
        1 -> small
        else -> medium
    }.toInt()
}

fun getCurrentFontSize(context: Context?, large: Float, medium: Float, small: Float): Int {
    return getCurrentFontSize(large, medium, small)
}
