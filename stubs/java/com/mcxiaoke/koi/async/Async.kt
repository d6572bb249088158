// Stand-in for koi's async helpers (com.mcxiaoke.koi.async): main-thread check, main handler and
// running a block on the main thread.
package com.mcxiaoke.koi.async

import android.os.Handler
import android.os.Looper

val isMainThread: Boolean
    get() = Looper.myLooper() == Looper.getMainLooper()

object CoreExecutor {
    val mainHandler: Handler = Handler(Looper.getMainLooper())
}

fun mainThread(block: () -> Unit) {
    if (isMainThread) block() else CoreExecutor.mainHandler.post(block)
}
