/*
 * Formats and parses dates and epoch values using SimpleDateFormat under Locale.CHINA, with the
 * DATE_FORMAT_TYPE constants as patterns. Second-based values go through second2TimeFormat, which
 * second2AllFormat reuses to build relative labels. moreThanAWeek instead compares milliseconds
 * against the current clock.
 */
package com.pelvovel.universalib.ktx

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

// "yyyy/MM/dd HH:mm"
val DATE_FORMAT_TYPE_00 = "yyyy/MM/dd HH:mm"
// "yyyy-MM-dd HH:mm:ss"
val DATE_FORMAT_TYPE_01 = "yyyy-MM-dd HH:mm:ss"
// "MM月dd日 HH:mm"
val DATE_FORMAT_TYPE_02 = "MM月dd日 HH:mm"
// "yyyy/MM/dd"
val DATE_FORMAT_TYPE_03 = "yyyy/MM/dd"
// "HH:mm"
val DATE_FORMAT_TYPE_04 = "HH:mm"
// "MM-dd HH:mm"
val DATE_FORMAT_TYPE_05 = "MM-dd HH:mm"
// "yyyy-MM-dd"
val DATE_FORMAT_TYPE_06 = "yyyy-MM-dd"
// "yyyyMMddHHmmss"
val DATE_FORMAT_TYPE_07 = "yyyyMMddHHmmss"
// "yyyy-MM-dd HH:mm:ss"
val DATE_FORMAT_TYPE_08 = "yyyy-MM-dd HH:mm:ss"
// "dd"
val DATE_FORMAT_TYPE_09 = "dd"
// "yyyy年MM月dd日"
val DATE_FORMAT_TYPE_10 = "yyyy年MM月dd日"
// "yyyyMMddHHmm"
val DATE_FORMAT_TYPE_11 = "yyyyMMddHHmm"

/**
 *字符串转日期
 * @param format 参考 [DATE_FORMAT_TYPE_00]
 */
fun String.string2Date(format: String): Date {
    // Throws ParseException when the text does not match the pattern.
    return SimpleDateFormat(format, Locale.CHINA).parse(this)
}

/**
 *日期转字符串
 * @param format 参考 [DATE_FORMAT_TYPE_00]
 */
fun Date.date2String(format: String): String {
    return SimpleDateFormat(format, Locale.CHINA).format(this)
}

/**
 *显示时长差，精确到秒
 */
fun Long.showCountDownTime(): String {
    // 天
    val day = this / (3600 * 24)
    // 时
    val hour = this % (3600 * 24) / 3600
    // 分
    val minute = this % 3600 / 60
    // 秒
    val second = this % 60

    // The receiver is a span in seconds. For example, 90061 gives 1天1小时1分1秒. Spans under a day
    // leave out the day part but still show zero hours.
    return buildString {
        if (day > 0) {
            append(day.toString() + "天")
        }
        append(hour.toString() + "小时")
        append(minute.toString() + "分")
        append(second.toString() + "秒")
    }
}

/**
 * 秒数转时间的形式，具体格式请看“时间表”
 * @param format 参考 [DATE_FORMAT_TYPE_00]
 * @return 字符串
 */
fun Long.second2TimeFormat(format: String): String {
    // The receiver is in seconds, so it is scaled to milliseconds for Date.
    val date = Date(this * 1000)
    val sdf = SimpleDateFormat(format, Locale.CHINA)
    return sdf.format(date)
}

/**
 * The distinct JVM name stops this from clashing with the extension, which compiles to the same
 * static signature.
 */
@JvmName("second2TimeFormatOf")
fun second2TimeFormat(time: Long, format: String): String = time.second2TimeFormat(format)

/**
 *根据时间戳转换为年月日
 * @return 刚刚、几分钟前、今天/昨天/前天等字符串，更早的参考自 [DATE_FORMAT_TYPE_00]
 */
fun Long.second2AllFormat(): String {
    val timestamp = Date().time / 1000

    val diff = timestamp - this

    // A future timestamp gives a negative difference and also lands here.
    if (diff < 60) return "刚刚"

    if (diff < 60 * 60) {
        return (diff / 60).toString() + "分钟前"
    }

    // Adding eight hours before dividing counts calendar days at UTC+8, so difDay compares day
    // boundaries rather than elapsed 24-hour spans.
    val dayTimestamp = (timestamp + 60 * 60 * 8) / 60 / 60 / 24
    val difDay = dayTimestamp - (this + 60 * 60 * 8) / 60 / 60 / 24

    return when (difDay) {
        0L -> {
            "今天 " + second2TimeFormat(DATE_FORMAT_TYPE_04)
        }
        1L -> {
            "昨天 " + second2TimeFormat(DATE_FORMAT_TYPE_04)
        }
        2L -> {
            "前天 " + second2TimeFormat(DATE_FORMAT_TYPE_04)
        }
        else -> {
            second2TimeFormat(DATE_FORMAT_TYPE_00)
        }
    }
}

@JvmName("second2AllFormatOf")
fun second2AllFormat(time: Long): String = time.second2AllFormat()

/**
 * 超过一周
 */
fun Long.moreThanAWeek(): Boolean {
    val cal: Calendar = Calendar.getInstance()
    val newTime: Long = cal.time.time

    // Zero counts as older than a week.
    if (this == 0L) return true
    // This is 7 × 24 × 3600 × 1000, so the receiver must be in milliseconds, unlike the
    // second-based helpers.
    val oneWeek = 604800000L

    return (newTime - this > oneWeek)
}
