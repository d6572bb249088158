package com.welmeto.app.origin.view

abstract class BasePresenter<T> {
    var mView: T? = null

    /**
     * The presenter holds its view until onDestroy clears it, so mView is null outside that span.
     */
    fun setView(v: T) {
        this.mView = v
    }

    fun onDestroy() {
        this.mView = null
    }
}
