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
        // Only one onCreate overload registers, chosen by SDK level, so the same instance is not
        // registered twice.
        if (Build.VERSION.SDK_INT > 19) {
            EventBusPro.register(this)
        }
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
