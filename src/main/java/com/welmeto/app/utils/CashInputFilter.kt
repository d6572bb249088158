package com.welmeto.app.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Money input: digits with at most one point and two decimals. A point typed first becomes
 * "0.", and a leading zero may only be followed by the point.
 */
class CashInputFilter : InputFilter {

    companion object {
        private const val POINTER = "."
        private const val DECIMAL_DIGITS = 2
    }

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val input = source.subSequence(start, end).toString()
        // Deleting is always allowed.
        if (input.isEmpty()) {
            return null
        }
        val result = dest.subSequence(0, dstart).toString() + input + dest.subSequence(dend, dest.length).toString()
        if (result.startsWith(POINTER)) {
            // "." typed into an empty box becomes "0."; any other text starting with a point is refused.
            return if (input == POINTER && dstart == 0 && dest.isEmpty()) "0$POINTER" else ""
        }
        if (result.length > 1 && result.startsWith("0") && !result.startsWith("0$POINTER")) {
            return ""
        }
        val pointIndex = result.indexOf(POINTER)
        if (pointIndex >= 0) {
            if (result.indexOf(POINTER, pointIndex + 1) >= 0) {
                return ""
            }
            if (result.length - pointIndex - 1 > DECIMAL_DIGITS) {
                return ""
            }
        }
        return if (result.all { it.isDigit() || it == '.' }) null else ""
    }
}
