package com.pelvovel.universalib.ktx

import android.os.Build
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.pelvovel.universalib.OriginAppData

import java.net.URLDecoder
import java.util.Calendar

/**
 * Appends [text] in [color] and returns the builder.
 */
fun SpannableStringBuilder.appendColorSpan(text: CharSequence?, @ColorInt color: Int): SpannableStringBuilder =
        appendSpan(text, ForegroundColorSpan(color))

/**
 * Appends [text] covered by every span of [spans] and returns the builder.
 */
fun SpannableStringBuilder.appendSpan(text: CharSequence?, vararg spans: Any): SpannableStringBuilder {
    val start = length
    append(text ?: "")
    // EXCLUSIVE_EXCLUSIVE, so text appended later does not inherit these spans.
    spans.forEach { setSpan(it, start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    return this
}

/**
 * The whole string in the colour resource [color].
 */
fun String.dyeAll(@ColorRes color: Int): CharSequence =
        SpannableStringBuilder().appendColorSpan(this, ContextCompat.getColor(OriginAppData.context, color))

/**
 * Colours every occurrence of [keyword] (ignoring case); no keyword leaves the text plain.
 */
fun CharSequence?.dyeAllStr(keyword: String?, @ColorInt color: Int): SpannableStringBuilder {
    val builder = SpannableStringBuilder(this ?: "")
    if (keyword.isNullOrEmpty()) {
        return builder
    }
    var from = 0
    while (true) {
        val index = builder.indexOf(keyword, from, ignoreCase = true)
        if (index < 0) {
            break
        }
        builder.setSpan(ForegroundColorSpan(color), index, index + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The search continues after the match, so overlaps are skipped. "aa" in "aaa" colours
        // only the first two letters.
        from = index + keyword.length
    }
    return builder
}

@Suppress("DEPRECATION")
private fun parseHtml(html: String): Spanned =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // LEGACY mode keeps the spacing of the pre-N fromHtml(String).
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }

/**
 * HTML to styled text, without the blank lines Html adds after the last paragraph.
 * @param singleLine also joins the lines with spaces (for one- or two-line previews)
 */
fun String?.fromHtmlPro(singleLine: Boolean = false): SpannableStringBuilder {
    val builder = SpannableStringBuilder(parseHtml(this ?: ""))
    // Trims any trailing whitespace. For example, "<p>a</p>" parses to "a\n\n", and this leaves
    // "a".
    while (builder.isNotEmpty() && builder[builder.length - 1].isWhitespace()) {
        builder.delete(builder.length - 1, builder.length)
    }
    if (singleLine) {
        var index = builder.indexOf('\n')
        while (index >= 0) {
            // The replacement has the same length, so existing spans keep their positions.
            builder.replace(index, index + 1, " ")
            index = builder.indexOf('\n', index + 1)
        }
    }
    return builder
}

@JvmName("fromHtmlProOf")
fun fromHtmlPro(html: String?, singleLine: Boolean = false): SpannableStringBuilder = html.fromHtmlPro(singleLine)

/**
 * Plain text of an HTML fragment (tags dropped, entities decoded).
 */
fun String?.cleanHtmlTag(): String = fromHtmlPro().toString().trim()

@JvmName("cleanHtmlTagOf")
fun cleanHtmlTag(html: String?): String = html.cleanHtmlTag()

/**
 * Wraps the text in a highlight colour tag, for text later parsed as HTML.
 */
fun String?.heightLightTextByHtml(): String = "<font color=\"#576B95\">${this ?: ""}</font>"

@JvmName("heightLightTextByHtmlOf")
fun heightLightTextByHtml(text: String?): String = text.heightLightTextByHtml()

/**
 * True when the address (without its query) ends with ".gif".
 */
fun String?.isGifUrl(): Boolean =
        this != null && substringBefore('?').endsWith(".gif", ignoreCase = true)

@JvmName("isGifUrlOf")
fun isGifUrl(url: String?): Boolean = url.isGifUrl()

/**
 * The query arguments of a link, e.g. "app://post?gid=1&uid=2" gives {gid=1, uid=2}.
 */
fun String.getUrlArgs(): Map<String, String> {
    // The fragment is dropped, so "p?x=1#top" gives the query "x=1".
    val query = substringAfter('?', "").substringBefore('#')
    val args = LinkedHashMap<String, String>()
    if (query.isEmpty()) {
        return args
    }
    for (pair in query.split('&')) {
        if (pair.isEmpty()) continue
        // A pair without "=" becomes a key with an empty value. A repeated key keeps its last
        // value.
        val key = pair.substringBefore('=')
        val value = pair.substringAfter('=', "")
        args[decode(key)] = decode(value)
    }
    return args
}

/**
 * URLDecoder turns "+" into a space. A malformed escape such as "%zz" throws, and then the raw
 * text is kept.
 */
private fun decode(s: String): String = try {
    URLDecoder.decode(s, "UTF-8")
} catch (e: IllegalArgumentException) {
    s
}

/**
 * True when this time (milliseconds) lies more than [days] days back.
 */
fun Long.moreThanDays(days: Int): Boolean =
        Calendar.getInstance().timeInMillis - this > days * 24L * 60 * 60 * 1000
