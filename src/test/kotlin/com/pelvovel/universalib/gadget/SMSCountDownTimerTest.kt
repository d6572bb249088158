/*
 * Checks SMSCountDownTimer on a plain TextView under Robolectric's paused main looper. Starting
 * the timer disables the view at once and shows a 60-second countdown text. Advancing the looper's
 * clock ticks the count down. Either the end of the count or endCountTime re-enables the view and
 * restores the text it had before starting.
 */
package com.pelvovel.universalib.gadget

import android.app.Application
import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * A6: after "send code" the button counts down and cannot be pressed; it comes back by itself.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SMSCountDownTimerTest {

    /**
     * This original text is what the timer must put back when the count ends.
     */
    private val button = TextView(RuntimeEnvironment.getApplication()).apply { text = "获取验证码" }

    @Test
    fun `A6 the send-code button is disabled while counting and re-enabled after 60 seconds`() {
        val timer = SMSCountDownTimer(button)
        timer.startCountTime()
        assertFalse(button.isEnabled)
        assertEquals("60s后重新获取", button.text.toString())

        // Thirty seconds in, the count is still running, so only the suffix of the text is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertFalse(button.isEnabled)
        assertTrue(button.text.toString().endsWith("s后重新获取"))

        // This brings the total to 61 s, one second past the 60-second count, so the finish
        // callback has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertTrue(button.isEnabled)
        assertEquals("获取验证码", button.text.toString())
    }

    @Test
    fun `ending the count early re-enables the button at once`() {
        val timer = SMSCountDownTimer(button)
        timer.startCountTime()
        timer.endCountTime()
        assertTrue(button.isEnabled)
        assertEquals("获取验证码", button.text.toString())
    }
}
