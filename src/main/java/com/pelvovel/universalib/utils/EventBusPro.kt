package com.pelvovel.universalib.utils

import android.os.Handler
import android.os.Looper

import org.greenrobot.eventbus.EventBus

/**
 * Thin wrapper over the default EventBus; registering twice or unregistering an unknown
 * subscriber is ignored.
 */
object EventBusPro {

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun register(subscriber: Any) {
        // EventBus throws when one subscriber registers twice; the check makes a repeat call a
        // no-op.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber)
        }
    }

    fun unregister(subscriber: Any) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber)
        }
    }

    fun post(event: Any) {
        EventBus.getDefault().post(event)
    }

    /**
     * Posts [event] after [delayMs] milliseconds, from the main thread.
     */
    fun postDelay(event: Any, delayMs: Long) {
        // The delayed post cannot be cancelled and keeps the event until it fires.
        mainHandler.postDelayed({ post(event) }, delayMs)
    }
}
