/*
 * Adapts an RxJava Observer into a one-result callback flow for BaseB values. On subscribe it
 * stores the Disposable, shows progress on whichever BaseView or PrimaryButtonView was passed in,
 * and then calls onStart. On the first onNext or onError it disposes the subscription, hides
 * progress through onFinish, and then calls onSuccess or onFail. The Observer methods are final,
 * so subclasses customise behaviour only through the open hooks.
 */
package com.welmeto.app.backend.observer

import com.pelvovel.repository.net.core.ErrorHandler
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.origin.mvp.BaseView
import com.pelvovel.universalib.standard.BaseB
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.AppData
import com.welmeto.app.origin.view.BaseViewActivity

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class BaseObserver<T : BaseB> : Observer<T> {

    /**
     * This is set in onSubscribe, and every other callback disposes it, so those callbacks depend
     * on onSubscribe having run first.
     */
    protected lateinit var d: Disposable
    protected var view: BaseView? = null
    protected var primaryButton: PrimaryButtonView? = null

    constructor() {

    }

    constructor(mView: BaseView?) {
        this.view = mView
    }

    constructor(mView: PrimaryButtonView) {
        this.primaryButton = mView
    }


    final override fun onSubscribe(d: Disposable) {
        this.d = d
        this.view?.showProgressBar()
        this.primaryButton?.showProgress()
        onStart(d)
    }

    final override fun onNext(value: T) {
        d.dispose()
        // onFinish runs before onSuccess, so progress is already hidden when the subclass hook
        // starts.
        onFinish()
        onSuccess(value)
    }

    final override fun onComplete() {
        d.dispose()
    }

    final override fun onError(e: Throwable) {
        d.dispose()
        // ErrorHandler turns the throwable into a display message before progress is hidden and
        // onFail runs.
        val message  = ErrorHandler(e).getErrorMessage()
        onFinish()
        onFail(message)
    }

    protected open fun onFinish() {
        this.view?.hideProgressBar()
        this.primaryButton?.hideProgress()
    }

    protected open fun onStart(d: Disposable) {

    }

    protected open fun onSuccess(result: T) {

    }

    /**
     * The message must be non-null. It goes to the view if one was given, otherwise to the current
     * activity if that is a BaseViewActivity, and otherwise to a plain toast.
     */
    open fun onFail(message: String?) {

        if (view != null) {
            this.view?.showToastFail(message!!)
        } else {
            when(val ac = AppData.currentActivity) {
                is BaseViewActivity -> {
                    ac.showToastFail(message!!)
                }
                else -> {
                    toast(message!!)
                }
            }

        }


    }

}
