package com.pelvovel.universalib.gadget

import android.os.CountDownTimer
import android.widget.TextView

/**
 * "Resend code" countdown on [view]: while counting the view is disabled and shows the seconds
 * left; at the end (or on [endCountTime]) it is enabled again with the text it had before.
 */
class SMSCountDownTimer(private val view: TextView) {

    private var timer: CountDownTimer? = null
    private var originalText: CharSequence? = null

    fun startCountTime() {
        // The text is saved only while no countdown runs, so a restart mid-count does not keep the
        // seconds text as the original.
        if (timer == null) {
            originalText = view.text
        }
        timer?.cancel()
        view.isEnabled = false
        view.text = secondsText(TOTAL_MS / 1000)
        timer = object : CountDownTimer(TOTAL_MS, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up, so 59 001 ms left shows 60s, not 59s.
                view.text = secondsText((millisUntilFinished + 999) / 1000)
            }

            override fun onFinish() {
                endCountTime()
            }
        }.start()
    }

    fun endCountTime() {
        timer?.cancel()
        timer = null
        // Nothing is restored when this runs before any start.
        originalText?.let { view.text = it }
        view.isEnabled = true
    }

    private fun secondsText(seconds: Long) = "${seconds}s后重新获取"

    companion object {
        private const val TOTAL_MS = 60_000L
    }
}
