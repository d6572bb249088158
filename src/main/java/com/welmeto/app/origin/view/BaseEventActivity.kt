package com.welmeto.app.origin.view

import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import com.pelvovel.universalib.utils.EventBusPro

/**
 * Registers with EventBusPro during creation and unregisters in onDestroy.
 */
abstract class BaseEventActivity : BaseViewActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers on every SDK level: the two-argument onCreate exists only from API 21, and
        // there it calls this one, so the instance is registered once.
        EventBusPro.register(this)
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        if (Build.VERSION.SDK_INT <= 19) {
            EventBusPro.register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusPro.unregister(this)
    }
}
