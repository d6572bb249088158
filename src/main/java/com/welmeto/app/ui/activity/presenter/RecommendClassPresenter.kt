/*
 * Loads pages of recommended classes from the remote discover service and drives a
 * RecyclerDelegate's refresh animation, footers, empty view and error view. transmitListDelegator
 * must be called before loading, because every view update goes through a nullable delegate and is
 * skipped while it is null. The running request is registered in a CombineDisposable under one
 * key, and as a lifecycle observer the presenter disposes it when its owner is destroyed.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.discover.ClassListItemB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.RecommendClassActivity
import io.reactivex.disposables.Disposable

class RecommendClassPresenter : BasePresenter<RecommendClassActivity>(), LifecycleObserver {
    private val combineDisposable: CombineDisposable = CombineDisposable()
    private var listAction: RecyclerDelegate<Any, ClassListItemB>? = null
    fun transmitListDelegator(listDelegate: RecyclerDelegate<Any, ClassListItemB>) {
        listAction = listDelegate
    }

    fun getRecommendClassList(index: Int, pageSize: Int) {
        // A load starts only when isDisposable reports true for this key, the same key that
        // onStart registers the running request under.
        if (!combineDisposable.isDisposable("getRecommendClassList")) return
        // Page 1 is a refresh and uses the pull animation; any other index appends and shows the
        // loading footer.
        val isFirstPage = index == 1
        RepositoryFactory.remote().discover().getRecommendClass(index, pageSize).subscribe(object : OnRequestObserver<PageB<ClassListItemB>>() {
            override fun onStart(disposable: Disposable) {
                super.onStart(disposable)
                combineDisposable.addDisposable("getRecommendClassList", disposable)
                listAction?.showContentView()
                if (isFirstPage) listAction?.beginRefreshAnimation() else listAction?.showLoadingFooter()
            }

            override fun onSucceed(result: PageB<ClassListItemB>?): Boolean {
                if (isFirstPage) {
                    // A successful response with a null body throws here.
                    if (result!!.list == null || result.list!!.isEmpty()) {
                        listAction?.showHideFooter()
                        listAction?.showEmptyView()
                    } else {
                        listAction?.loadFirstPage(result.list)
                        // A short page ends the list: with pageSize 20, 12 items give the not-more
                        // footer, while 20 items give the default footer so another page can be
                        // asked for.
                        if (result.list!!.size < pageSize) listAction?.showNotMoreFooter() else listAction?.showDefaultFooter()
                    }
                    listAction?.endRefreshAnimation()
                } else {
                    // On later pages a null or empty list only marks the end, and nothing is
                    // appended.
                    if (result!!.list == null || result.list!!.isEmpty()) listAction?.showNotMoreFooter() else {
                        listAction?.loadNextPage(result.list)
                        listAction?.showDefaultFooter()
                    }
                }
                return super.onSucceed(result)
            }

            override fun onFailure(message: String?, code: String): Boolean {
                // A failed first page replaces the content with the error view and stops the
                // animation. A failed later page only shows the error footer, so the rows already
                // loaded stay.
                if (index == 1) {
                    listAction?.showErrorView()
                    listAction?.showHideFooter()
                    listAction?.endRefreshAnimation()
                } else {
                    listAction?.showErrorFooter()
                }
                return super.onFailure(message, code)
            }
        })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(lifecycleOwner: LifecycleOwner) {
        combineDisposable.dispose()
    }
}
