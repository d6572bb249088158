/*
 * Holds a presenter's view, set by setView and set back to null by onDestroy.
 */
package com.welmeto.app.origin.view

abstract class BasePresenter<T> {
    @get:JvmName("mView")
    var mView: T? = null

    fun getMView(): T? = mView

    fun setView(v: T) {
        this.mView = v
    }

    fun onDestroy() {
        this.mView = null
    }
}
