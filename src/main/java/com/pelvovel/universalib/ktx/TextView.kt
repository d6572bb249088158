/*
 * Extensions for reading, clearing and decorating TextViews and EditTexts. The colouring functions
 * copy the current text into a SpannableStringBuilder (its existing spans come along), add spans
 * and assign it back; a range outside the text is ignored. addGuard ties a view's enabled state to
 * several inputs by rechecking them all after any edit.
 */
package com.pelvovel.universalib.ktx

import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

fun TextView.getTextStr(): String = text.toString()

@JvmName("getTextStrOf")
fun getTextStr(textView: TextView): String = textView.getTextStr()

/**
 * The text without leading and trailing blanks.
 */
fun EditText.getContent(): String = text.toString().trim()

/**
 * Blank-only text counts as empty, since getContent trims.
 */
fun EditText.isEmpty(): Boolean = getContent().isEmpty()

fun EditText.clearContent() {
    setText("")
}

fun clearAllContent(vararg edits: EditText?) {
    edits.forEach { it?.clearContent() }
}

fun EditText.setSelectionEnd() {
    setSelection(text.length)
}

fun TextView.setHtml(html: String?) {
    text = (html ?: "").fromHtmlPro()
}

fun TextView.clearDrawables() {
    // Removes all four compound drawables.
    setCompoundDrawables(null, null, null, null)
}

private fun TextView.setDrawable(index: Int, @DrawableRes res: Int) {
    // Order is left, top, right, bottom; only one slot changes and the other three are set back as
    // they were, with intrinsic bounds giving the new drawable its own size.
    val drawables = compoundDrawables
    drawables[index] = ContextCompat.getDrawable(context, res)
    setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3])
}

fun TextView.setLeftDrawable(@DrawableRes res: Int) = setDrawable(0, res)

fun TextView.setTopDrawable(@DrawableRes res: Int) = setDrawable(1, res)

fun TextView.setRightDrawable(@DrawableRes res: Int) = setDrawable(2, res)

/**
 * Colours text[start, end) of the current text.
 */
fun TextView.dye(start: Int, end: Int, @ColorRes color: Int) {
    val builder = SpannableStringBuilder(text)
    // E.g. text length 5: (3, 6) runs past the end and (2, 2) is empty, so both leave the text as
    // it is.
    if (start < 0 || end > builder.length || start >= end) {
        return
    }
    builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    text = builder
}

/**
 * Colours every occurrence of [keyword] in the current text.
 */
fun TextView.dyeByKeyword(keyword: String?, @ColorRes color: Int) {
    if (keyword.isNullOrEmpty()) {
        return
    }
    // Matching ignores case and colours every occurrence.
    text = text.dyeAllStr(keyword, ContextCompat.getColor(context, color))
}

@JvmName("dyeByKeywordOf")
fun dyeByKeyword(textView: TextView, keyword: String?, @ColorRes color: Int) {
    textView.dyeByKeyword(keyword, color)
}

/**
 * Colours text[start, end) and makes it clickable.
 */
fun TextView.dyeWithClick(start: Int, end: Int, @ColorInt color: Int, onClick: () -> Unit) {
    val builder = SpannableStringBuilder(text)
    if (start < 0 || end > builder.length || start >= end) {
        return
    }
    builder.setSpan(object : BaseClickSpan(color) {
        override fun onClick(widget: View) {
            onClick()
        }
    }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    text = builder
    // LinkMovementMethod passes taps on the text to its clickable spans.
    movementMethod = LinkMovementMethod.getInstance()
}

/**
 * Same as [dyeWithClick] for the first occurrence of [keyword].
 */
fun TextView.dyeWithClickByKeyword(keyword: String, @ColorInt color: Int, onClick: () -> Unit) {
    // Case-sensitive and first match only; an empty keyword gives (0, 0), which dyeWithClick
    // ignores.
    val start = text.indexOf(keyword)
    if (start < 0) {
        return
    }
    dyeWithClick(start, start + keyword.length, color, onClick)
}

/**
 * Keeps this view disabled while any of [inputs] is empty (blanks only count as empty), and
 * checks again on every change of their text.
 */
fun View.addGuard(vararg inputs: EditText) {
    // Reads all inputs on each call, so an edit in one input re-evaluates the whole set.
    val check = { isEnabled = inputs.all { it.text.toString().trim().isNotEmpty() } }
    inputs.forEach {
        it.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                check()
            }
        })
    }
    // Sets the state before any edit; with no inputs all() is true, so the view is enabled.
    check()
}
