/*
 * Calls CashInputFilter.filter directly, as Android does for an amount field: null keeps the typed
 * text, "" refuses it, and any other value replaces it. The helper appends typed text at the end
 * of the current value.
 */
package com.welmeto.app.utils

import android.app.Application
import android.text.SpannedString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CashInputFilterTest {

    private val filter = CashInputFilter()

    /** What the filter does with [typed] inserted at the end of [current]: null keeps it. */
    private fun type(current: String, typed: String): CharSequence? {
        // dstart and dend both equal current.length, which is an insertion at the end.
        return filter.filter(typed, 0, typed.length, SpannedString(current), current.length, current.length)
    }

    @Test
    fun `amounts take at most two decimals`() {
        assertNull(type("12", "3"))
        assertNull(type("12.", "3"))
        assertNull(type("12.3", "4"))
        // A third decimal after "12.34" is refused.
        assertEquals("", type("12.34", "5"))
    }

    @Test
    fun `a point typed first becomes 0 point and a second point is refused`() {
        // A point typed into an empty field is replaced by "0.".
        assertEquals("0.", type("", "."))
        assertEquals("", type("1.5", "."))
    }

    @Test
    fun `a leading zero is followed only by the point`() {
        assertEquals("", type("0", "5"))
        assertNull(type("0", "."))
    }

    @Test
    fun `deleting is always allowed`() {
        val current = SpannedString("12.34")
        // Removing the last character of "12.34" (range 4 to 5) with empty source is kept.
        assertNull(filter.filter("", 0, 0, current, 4, 5))
    }
}
