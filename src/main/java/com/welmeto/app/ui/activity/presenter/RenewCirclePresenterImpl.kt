/*
 * Handles renewing a circle. getRenewInfo caches the renew info and hands it to the view.
 * RenewCircle builds a payment request and opens the payment type screen with the fee and a flag
 * taken from that cache. If RenewCircle runs before the info arrives, the fee is an empty string
 * and the flag is false. retryRenewCircle reopens the same screen from the stored request.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.circle.RenewInfoB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.toJson
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.PaymentTypeSelectActivity
import com.welmeto.app.ui.activity.RenewCircleActivity
import com.welmeto.app.utils.UIHelper

class RenewCirclePresenterImpl : BasePresenter<RenewCircleActivity>(), LifecycleObserver {
    private val combineDisposable: CombineDisposable = CombineDisposable()
    fun getCircleInfo(gid: Int) {
        RepositoryFactory.remote().circle().getCircleInfo(gid).subscribe(object : OnRequestObserver<CircleInfoB>() {
            override fun onSucceed(result: CircleInfoB?): Boolean {
                return true
            }
        })
    }

    fun RenewCircle(gid: Int) {
        val helper = RequestBodyHelper().addRaw("id", gid)
        // The request is kept in lastPayRequest so retryRenewCircle can send it again.
        lastPayRequest = helper.addRaw("from", 1).addRaw("jisuApp", 1)
        val json = lastPayRequest?.mRawJson?.toJson() ?: ""
        // The last argument is true only when renew info has loaded and its isWeixinMerchantId is
        // 0. mView!! throws if no view is attached.
        UIHelper.gotoPaymentTypeSelectActivity(mView!!, PaymentTypeSelectActivity.PaymentType.RENEW_CIRCLE, renewInfo?.renewInfo?.feeAmount
                ?: "", json, renewInfo != null && renewInfo!!.isWeixinMerchantId == 0)
    }

    private var lastPayRequest: RequestBodyHelper? = null
    private var renewInfo: RenewInfoB? = null
    fun retryJoinCircle4Pay() {}
    fun retryRenewCircle() {
        // Does nothing until RenewCircle has stored a request.
        if (lastPayRequest == null) return
        // This marks the stored request itself, so the failed flag stays on it for every later
        // retry.
        lastPayRequest!!.addRaw("failed", 1)
        val json = lastPayRequest?.mRawJson?.toJson() ?: ""
        UIHelper.gotoPaymentTypeSelectActivity(mView!!, PaymentTypeSelectActivity.PaymentType.RENEW_CIRCLE, renewInfo?.renewInfo?.feeAmount
                ?: "", json, renewInfo != null && renewInfo!!.isWeixinMerchantId == 0)
    }

    fun getRenewInfo(gid: Int) {
        RepositoryFactory.remote().circle().getRenewInfo(gid, 1).subscribe(object : OnRequestObserver<RenewInfoB>(mView) {
            override fun onSucceed(result: RenewInfoB?): Boolean {
                renewInfo = result
                // renewInfo is assigned first, so a null result leaves the cache null and then
                // throws here.
                mView?.initRenewInfo(result!!)
                return true
            }
        })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(lifecycleOwner: LifecycleOwner) {
        combineDisposable.dispose()
    }
}
