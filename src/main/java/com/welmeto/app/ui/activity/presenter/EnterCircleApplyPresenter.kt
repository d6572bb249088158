/*
 * Loads one join-circle application and submits an agree or reject decision on it, passing results
 * to EnterCircleApplyActivity. Each request registers its Disposable in combineDisposable under
 * its own key in onStart. Each is skipped when isDisposable reports false for that key, so detail
 * loading and processing are guarded separately. combineDisposable is disposed when the owner
 * reaches ON_DESTROY.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.circle.AuditDetailB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.EnterCircleApplyActivity
import io.reactivex.disposables.Disposable

class EnterCircleApplyPresenter : BasePresenter<EnterCircleApplyActivity>(), LifecycleObserver {

    private val combineDisposable = CombineDisposable()

    fun getAuditDetail(applyId: Int, forcer: Int, gid: Int) {
        if (!combineDisposable.isDisposable("getAuditDetail")) return
        RepositoryFactory.remote().circle()
            .getAuditDetail(applyId, forcer, gid)
            .subscribe(object : OnRequestObserver<AuditDetailB>(mView) {
                override fun onStart(d: Disposable) {
                    super.onStart(d)
                    combineDisposable.addDisposable("getAuditDetail", d)
                }

                override fun onSucceed(result: AuditDetailB?): Boolean {
                    mView?.setAuditDetail(result!!)
                    return true
                }
            })
    }

    fun processingAudit(applyId: Int, forcer: Int, gid: Int, isAgree: Boolean) {
        if (!combineDisposable.isDisposable("processingAudit")) return
        // The decision is sent as a number: isAgree true sends operate 1, and false sends operate
        // 2, alongside the gid, applyId and forcer values.
        RepositoryFactory.remote().circle()
            .processingAudit(
                RequestBodyHelper()
                    .addRaw("gid", gid)
                    .addRaw("applyId", applyId)
                    .addRaw("forcer", forcer)
                    .addRaw("operate", if (isAgree) 1 else 2)
                    .builder()
            )
            .subscribe(object : OnRequestObserver<String?>(mView) {
                override fun onStart(d: Disposable) {
                    super.onStart(d)
                    combineDisposable.addDisposable("processingAudit", d)
                }

                override fun onSucceed(result: String?): Boolean {
                    // The view is only told that processing finished and receives no result data;
                    // failures fall to OnRequestObserver's handling with mView.
                    mView?.processComplete()
                    return true
                }
            })
    }

    /**
     * Called on ON_DESTROY once this presenter observes the owner's lifecycle.
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }
}
