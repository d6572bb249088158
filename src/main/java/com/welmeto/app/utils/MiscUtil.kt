/*
 * Decides whether the installed app is older than a given dotted version string by comparing the
 * two version names one number at a time.
 */
package com.welmeto.app.utils

import com.orhanobut.logger.Logger
import com.welmeto.app.AppData

object MiscUtil {
    /**
     * 检测是否需要更新app
     */
    fun checkNeedUpdate(targetVersion: String?): Boolean {
        if (targetVersion == null) {
            return false
        }
        try {
            val vName = AppData.context.packageManager.getPackageInfo(AppData.context.packageName, 0).versionName
            val targetNumbers = targetVersion.split(".")
            val localNumbers = vName.split(".")

            // The first unequal part decides. For example, target 1.3 against local 1.2.5 returns
            // true at index 1. Equal prefixes, parse errors and index errors all end at false.
            targetNumbers.forEachIndexed { index, s ->
                if (s.toInt() > localNumbers[index].toInt()) {
                    return true
                } else if (s.toInt() < localNumbers[index].toInt()) {
                    return false
                }
            }
        } catch (e: Exception) {
            Logger.e("check update error!!")
        }
        return false
    }
}
