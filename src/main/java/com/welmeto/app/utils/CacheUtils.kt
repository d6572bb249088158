/*
 * Measures and empties the app's internal cache folder and, when external storage is mounted, its
 * external cache folder. getTotalCacheSize adds up file lengths with the recursive getFolderSize
 * and turns the byte total into short text with getFormatSize. clearAllCache walks the same two
 * folders through deleteDir. The mounted state is checked again on each call.
 */
package com.welmeto.app.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal

/**
 * Size and clearing of the app's cache folders (internal and external cache), for the settings
 * page.
 */
object CacheUtils {

    fun getTotalCacheSize(context: Context): String {
        var size = getFolderSize(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            // externalCacheDir may be null, and getFolderSize counts null as 0.
            size += getFolderSize(context.externalCacheDir)
        }
        return getFormatSize(size.toDouble())
    }

    fun clearAllCache(context: Context) {
        deleteDir(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteDir(context.externalCacheDir)
        }
    }

    /**
     * Empties the folder's contents; the folder itself stays.
     */
    private fun deleteDir(dir: File?) {
        if (dir == null || !dir.isDirectory) return
        dir.listFiles()?.forEach { child ->
            if (child.isDirectory) {
                deleteDir(child)
            }
            // A subfolder's children are removed first because File.delete fails on a non-empty
            // folder. A failed delete is ignored.
            child.delete()
        }
    }

    private fun getFolderSize(file: File?): Long {
        if (file == null || !file.exists()) return 0
        // A plain file counts its length, and a folder sums its children. A null listFiles result
        // adds nothing.
        if (!file.isDirectory) return file.length()
        var size = 0L
        file.listFiles()?.forEach { size += getFolderSize(it) }
        return size
    }

    /**
     * Bytes as "0K", "12.5K", "3.21M", "1.02G" (two decimals at most).
     */
    fun getFormatSize(size: Double): String {
        val kiloByte = size / 1024
        // For example, 1536 bytes gives kiloByte 1.5. megaByte is below 1, and 1.50 stripped to
        // 1.5 gives "1.5K".
        if (kiloByte < 1) {
            return "0K"
        }
        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            return BigDecimal(kiloByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + "K"
        }
        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            return BigDecimal(megaByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + "M"
        }
        return BigDecimal(gigaByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + "G"
    }
}
