package com.pelvovel.universalib.utils

import android.os.Build

/**
 * Device facts sent in the User-Agent header.
 */
object SystemUtils {

    /**
     * Raw Build values; the system reports "unknown" rather than null when one is unset.
     */
    fun getDeviceBrand(): String = Build.BRAND

    fun getSystemModel(): String = Build.MODEL
}
