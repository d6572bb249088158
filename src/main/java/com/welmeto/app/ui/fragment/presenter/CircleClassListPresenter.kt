/*
 * Loads the paged class list for one circle into a RecyclerDelegate handed in through
 * transmitListDelegator. Index 1 drives the refresh animation, the empty view and a first-page
 * load. Later indexes drive footer states and appending. The request's subscription is stored in
 * combineDisposable under a fixed key, and that store is disposed on ON_DESTROY.
 * transmitListDelegator must be called before loading, or all list updates are skipped.
 */
package com.welmeto.app.ui.fragment.presenter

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
import com.welmeto.app.ui.fragment.CircleClassListFragment
import io.reactivex.disposables.Disposable

class CircleClassListPresenter : BasePresenter<CircleClassListFragment>(), LifecycleObserver {

    /**
     * Stays null until transmitListDelegator is called, and every list update goes through a safe
     * call.
     */
    private var listAction: RecyclerDelegate<Any, ClassListItemB>? = null

    private val combineDisposable = CombineDisposable()

    fun transmitListDelegator(listDelegate: RecyclerDelegate<Any, ClassListItemB>) {
        this.listAction = listDelegate
    }

    /**
     * gid selects the circle and is passed to the repository after index and pageSize.
     */
    fun getRecommendClassList(gid: Int, index: Int, pageSize: Int) {
        // The load proceeds only when the key reports disposable; onStart registers each new
        // subscription under the same key.
        if (!combineDisposable.isDisposable("getRecommendClassList")) {
            return
        }
        val isFirstPage = index == 1

        RepositoryFactory.remote().discover().getCircleClassList(index, pageSize, gid)
            .subscribe(object : OnRequestObserver<PageB<ClassListItemB>>() {

                override fun onStart(d: Disposable) {
                    super.onStart(d)
                    // The disposable is recorded before the list UI changes, so the guard can see
                    // this request.
                    combineDisposable.addDisposable("getRecommendClassList", d)
                    listAction?.showContentView()
                    if (isFirstPage)
                        listAction?.beginRefreshAnimation()
                    else
                        listAction?.showLoadingFooter()
                }

                override fun onSucceed(result: PageB<ClassListItemB>?): Boolean {
                    if (isFirstPage) {
                        // An empty or null first page hides the footer and asks the fragment to
                        // show its empty view.
                        if (result!!.list.isNullOrEmpty()) {
                            listAction?.showHideFooter()
                            mView?.showEmptyView()

                        } else {
                            listAction?.loadFirstPage(result.list)
                            // With pageSize 10, a first page of 7 items shows the not-more footer,
                            // while 10 items keeps the default footer for further paging.
                            if (result.list!!.size < pageSize) {
                                listAction?.showNotMoreFooter()

                            } else {
                                listAction?.showDefaultFooter()
                            }
                        }
                        listAction?.endRefreshAnimation()
                    } else {
                        // An empty later page marks the end of the list and keeps existing items.
                        if (result!!.list.isNullOrEmpty())
                            listAction?.showNotMoreFooter()
                        else {
                            listAction?.loadNextPage(result.list)
                            listAction?.showDefaultFooter()
                        }
                    }
                    return super.onSucceed(result)
                }

                override fun onFailure(message: String?, code: String): Boolean {
                    // A first-page failure shows the error view and ends the refresh. A later-page
                    // failure only shows the error footer.
                    return if (index == 1) {
                        listAction?.showErrorView()
                        listAction?.showHideFooter()
                        listAction?.endRefreshAnimation()
                        super.onFailure(message, code)
                    } else {
                        listAction?.showErrorFooter()
                        super.onFailure(message, code)
                    }
                }
            })
    }

    /**
     * Only takes effect once the presenter is registered as an observer on the owner's lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }
}
