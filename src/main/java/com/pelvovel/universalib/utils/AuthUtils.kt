/*
 * Validates an ID number step by step and returns the message of the first check that fails, or an
 * empty string when all pass. The input is trimmed and upper-cased, so a lowercase x is accepted.
 * A 15-digit number gets its birth year from a 19 prefix and has no check digit.
 */
package com.pelvovel.universalib.utils

import java.util.Calendar

/**
 * Checks of Chinese resident ID numbers (GB 11643).
 */
object AuthUtils {

    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECK_CODES = "10X98765432"

    /**
     * Province codes (first two digits).
     */
    private val AREA_CODES = setOf(
            11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37,
            41, 42, 43, 44, 45, 46, 50, 51, 52, 53, 54, 61, 62, 63, 64, 65,
            71, 81, 82, 91
    )

    /**
     * @return "" when [idCard] is a valid 15- or 18-digit ID number, otherwise the reason it is
     * not, to be shown to the user
     */
    @Suppress("FunctionName")
    fun IDCardValidate(idCard: String): String {
        val id = idCard.trim().toUpperCase()
        if (id.length != 15 && id.length != 18) {
            return "身份证号码应为15位或18位"
        }
        val body = if (id.length == 18) id.substring(0, 17) else id
        if (!body.all { it in '0'..'9' } || (id.length == 18 && !(id[17] in '0'..'9' || id[17] == 'X'))) {
            return "身份证号码格式错误：除18位号码的最后一位可为X外都应为数字"
        }
        // For 15 digits, 850101 at positions 6 to 11 becomes 19850101.
        val birth = if (id.length == 18) id.substring(6, 14) else "19" + id.substring(6, 12)
        if (!isValidBirthday(birth)) {
            return "身份证号码中的出生日期无效"
        }
        if (id.substring(0, 2).toInt() !in AREA_CODES) {
            return "身份证号码中的地区编码错误"
        }
        if (id.length == 18) {
            var sum = 0
            for (i in 0 until 17) {
                sum += (id[i] - '0') * WEIGHTS[i]
            }
            // The weighted sum mod 11 indexes CHECK_CODES; a sum of 13 gives index 2, so the last
            // character must be X.
            if (CHECK_CODES[sum % 11] != id[17]) {
                return "身份证号码校验位错误，请核对后重新输入"
            }
        }
        return ""
    }

    private fun isValidBirthday(yyyyMMdd: String): Boolean {
        val year = yyyyMMdd.substring(0, 4).toInt()
        val month = yyyyMMdd.substring(4, 6).toInt()
        val day = yyyyMMdd.substring(6, 8).toInt()
        if (year < 1900 || month !in 1..12 || day < 1) {
            return false
        }
        val calendar = Calendar.getInstance()
        // Clearing removes the current time of day, so the birth date is compared at midnight.
        calendar.clear()
        calendar.set(year, month - 1, 1)
        // The real length of that month in that year; February 1900 has 28 days, so 19000229
        // fails.
        if (day > calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false
        }
        calendar.set(Calendar.DAY_OF_MONTH, day)
        // A birth date after now fails, while today passes.
        return !calendar.after(Calendar.getInstance())
    }
}
