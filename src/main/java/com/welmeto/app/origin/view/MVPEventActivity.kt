package com.welmeto.app.origin.view

import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import com.pelvovel.universalib.utils.EventBusPro

/**
 * Event-bus variant of MVPBaseActivity with the same lifecycle registration.
 */
abstract class MVPEventActivity<Self : MVPBaseActivity<Self, T>, T : BasePresenter<Self>> : MVPBaseActivity<Self, T>() {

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
