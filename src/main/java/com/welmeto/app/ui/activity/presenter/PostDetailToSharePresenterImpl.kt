/*
 * Fetches a post's share details by gid and cid and passes them to the view. The subscription is
 * kept in combineDisposable under "getDetailInfo", which both guards repeat calls and lets
 * onDestroy dispose of it.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.post.Post2ShareB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.PostDetailToShareActivity
import io.reactivex.disposables.Disposable

class PostDetailToSharePresenterImpl : BasePresenter<PostDetailToShareActivity>(), LifecycleObserver {
    private val combineDisposable = CombineDisposable()


    fun getDetailInfo(gid: Int, cid: Int) {
        // The call returns early whenever isDisposable is false for this key.
        if (!combineDisposable.isDisposable("getDetailInfo")) return

        RepositoryFactory.remote().post().getPostDetail2Share(gid, cid)
            .subscribe(object : OnRequestObserver<Post2ShareB>() {
                override fun onStart(d: Disposable) {
                    super.onStart(d)
                    combineDisposable.addDisposable("getDetailInfo", d)
                }

                override fun onSucceed(result: Post2ShareB?): Boolean {
                    // The result is force-unwrapped before it reaches loadDetailInfo, which takes
                    // a non-null Post2ShareB.
                    getMView()?.loadDetailInfo(result!!)
                    return super.onSucceed(result)
                }
            })
    }


    /**
     * Runs on ON_DESTROY once this observer is added to a lifecycle owner, and calls dispose on
     * combineDisposable, which holds the share-detail subscription.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }
}
