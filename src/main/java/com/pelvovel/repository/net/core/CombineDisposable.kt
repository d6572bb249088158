/*
 * Groups disposables under string keys so that one can be replaced or cancelled by its key, while
 * the whole group still acts as a single Disposable.
 */
package com.pelvovel.repository.net.core

import io.reactivex.disposables.Disposable

import java.util.HashMap

class CombineDisposable : Disposable {

    private val mMap: HashMap<String, Disposable> = HashMap()

    fun addDisposable(key: String, disposable: Disposable) {
        // Disposing the old entry first means a key holds at most one live disposable, so reusing
        // a key cancels whatever it held before.
        dispose(key)
        mMap[key] = disposable
    }

    fun dispose(key: String) {
        val d = mMap[key]
        if (d != null) {
            dispose(d)
            mMap.remove(key)
        }
    }

    @Suppress("unused")
    fun isDisposable(key: String): Boolean {
        return isDisposed(mMap[key])
    }

    override fun dispose() {
        for ((_, value) in mMap) {
            dispose(value)
        }
        mMap.clear()
    }

    override fun isDisposed(): Boolean {
        // An empty group counts as disposed, so after dispose() clears the map this returns true
        // until something new is added.
        if (mMap.size == 0) {
            return true
        }
        for ((_, value) in mMap) {
            if (!isDisposed(value)) {
                return false
            }
        }
        return true
    }

    private fun isDisposed(d: Disposable?): Boolean {
        return d == null || d.isDisposed
    }

    private fun dispose(d: Disposable?) {
        if (!isDisposed(d)) {
            d?.dispose()
        }
    }
}
