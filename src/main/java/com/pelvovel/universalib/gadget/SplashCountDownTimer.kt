package com.pelvovel.universalib.gadget

import android.os.CountDownTimer
import android.widget.TextView

/**
 * Skip countdown of the splash ad on [view]; when the time is up the listener set with
 * [setOnTimeIsUpListener] runs. [endCountTime] stops it without running the listener.
 */
class SplashCountDownTimer(private val view: TextView) {

    private var timer: CountDownTimer? = null
    private var onTimeIsUp: (() -> Unit)? = null

    fun setOnTimeIsUpListener(listener: () -> Unit) {
        onTimeIsUp = listener
    }

    fun startCountTime() {
        timer?.cancel()
        // The full time is shown at once instead of waiting for the first tick.
        view.text = skipText(TOTAL_MS / 1000)
        timer = object : CountDownTimer(TOTAL_MS, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                view.text = skipText((millisUntilFinished + 999) / 1000)
            }

            override fun onFinish() {
                // Cleared before the listener runs, so a startCountTime call inside the listener
                // keeps its new timer.
                timer = null
                onTimeIsUp?.invoke()
            }
        }.start()
    }

    fun endCountTime() {
        timer?.cancel()
        timer = null
    }

    private fun skipText(seconds: Long) = "跳过 ${seconds}s"

    companion object {
        private const val TOTAL_MS = 3_000L
    }
}
