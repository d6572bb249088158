/*
 * Supplies a reusable transformer that subscribes an Observable on the IO scheduler and delivers
 * its emissions on the Android main thread.
 */
package com.pelvovel.universalib.rx

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RxSchedulers {

    companion object {
        fun <T> toMain(): ObservableTransformer<T, T> {
            return ObservableTransformer {
                it.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            }
        }
    }
}
