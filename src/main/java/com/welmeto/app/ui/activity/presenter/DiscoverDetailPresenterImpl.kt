/*
 * Fetches a discover item's detail by gid and cid and passes it to DiscoverDetailActivity. Both
 * fetch methods send the same request and share the "getDetailInfo" key in combineDisposable.
 * Whichever method starts a request, the same isDisposable check gates the next call to either
 * one. The stored disposable is disposed at ON_DESTROY.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.pelvovel.repository.bean.discover.DiscoverDetailB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.DiscoverDetailActivity

import io.reactivex.disposables.Disposable

class DiscoverDetailPresenterImpl:BasePresenter<DiscoverDetailActivity>(),LifecycleObserver{

    private val combineDisposable = CombineDisposable()

    /**
     * 获得详情信息
     *
     */
    fun getDetailInfo(gid : Int, cid : Int) {
        // Returns early unless isDisposable reports true for "getDetailInfo".
        if(!combineDisposable.isDisposable("getDetailInfo")) return
        RepositoryFactory.remote().discover().getDiscoverDetail(gid, cid)
            .subscribe(object : OnRequestObserver<DiscoverDetailB>() {

                override fun onStart(d: Disposable) {
                    super.onStart(d)
                    // super.onStart runs first; then the disposable is stored under the key that
                    // the guard above checks.
                    combineDisposable.addDisposable("getDetailInfo", d)
                }

                override fun onSucceed(dataResult: DiscoverDetailB?): Boolean {
                    mView?.loadDetailInfo(dataResult!!)
                    return super.onSucceed(dataResult)
                }



            })
    }

    /**
     * 获得详情信息（分享）
     *
     */
    fun getDetailInfoWithShare(gid: Int, cid: Int) {
        // Checks the same "getDetailInfo" key, so requests started by either method affect the
        // result.
        if(!combineDisposable.isDisposable("getDetailInfo")) return
        RepositoryFactory.remote().discover().getDiscoverDetail(gid, cid)
            .subscribe(object : OnRequestObserver<DiscoverDetailB>() {

                override fun onStart(d: Disposable) {
                    super.onStart(d)
                    combineDisposable.addDisposable("getDetailInfo", d)
                }

                override fun onSucceed(dataResult: DiscoverDetailB?): Boolean {
                    // Delivers the detail through the same loadDetailInfo call as getDetailInfo.
                    mView?.loadDetailInfo(dataResult!!)
                    return super.onSucceed(dataResult)
                }



            })
    }

    /**
     * Called at ON_DESTROY of the observed owner; disposes the keyed request store.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner : LifecycleOwner){
        combineDisposable.dispose()
    }

}
