/*
 * Drives a paged list of circle members who gave a like. getLikeList asks the remote account
 * repository for one page, and the request's start, success and failure become view calls on the
 * RecyclerDelegate passed in through transmitListDelegator. Call that setter first, because every
 * view call is skipped while listAction is null. Page 1 counts as a refresh and later pages as
 * load-more, which decides between the refresh animation and the footer states. The subscription
 * is kept in a CombineDisposable under the key getLikeList and disposed on ON_DESTROY.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.CircleMemberB
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.LikeListActivity
import io.reactivex.disposables.Disposable

class LikeListPresenterImpl : BasePresenter<LikeListActivity>(), LifecycleObserver {

    /**
     * Stays null until transmitListDelegator runs; all UI updates go through it with safe calls.
     */
    private var listAction: RecyclerDelegate<BaseB, CircleMemberB>? = null

    private val combineDisposable = CombineDisposable()

    fun transmitListDelegator(listDelegate: RecyclerDelegate<BaseB, CircleMemberB>) {
        this.listAction = listDelegate
    }

    fun getLikeList(gid: Int, cid: Int, index: Int, pageSize: Int) {
        // Returns without requesting unless the store reports the getLikeList key as disposable;
        // onStart registers each new subscription under that same key, so both places must use
        // matching keys.
        if (!combineDisposable.isDisposable("getLikeList")) return
        val isFirstPage = index == 1
        RepositoryFactory.remote().account().getLikeList(gid, cid, index, pageSize)
            .subscribe(object : OnRequestObserver<PageB<CircleMemberB>>() {
                override fun onStart(disposable: Disposable) {
                    super.onStart(disposable)
                    combineDisposable.addDisposable("getLikeList", disposable)
                    listAction?.showContentView()
                    // The first page shows the refresh animation, and later pages show a loading
                    // footer instead.
                    if (isFirstPage) {
                        listAction?.beginRefreshAnimation()
                    } else listAction?.showLoadingFooter()
                }

                override fun onSucceed(result: PageB<CircleMemberB>?): Boolean {
                    if (isFirstPage) {
                        when {
                            result!!.list != null && result.list!!.isNotEmpty() -> {
                                listAction?.loadFirstPage(result.list)

                                // A short first page means there is nothing more to load: with
                                // pageSize 20, 12 items give the no-more footer and 20 items give
                                // the default footer, so another page can be requested.
                                if (result.list!!.size < pageSize)
                                    listAction?.showNotMoreFooter()
                                else listAction?.showDefaultFooter()
                            }
                            else -> {
                                // A null or empty list on page 1 hides the footer and shows the
                                // empty view.
                                listAction?.showHideFooter()
                                listAction?.showEmptyView()
                            }
                        }
                        // Runs in both branches to stop the refresh animation that onStart began.
                        listAction?.endRefreshAnimation()
                    } else {
                        // For later pages only an empty result ends paging; a short but non-empty
                        // page still gets the default footer.
                        when {
                            result!!.list != null && result.list!!.isNotEmpty() -> {
                                listAction?.loadNextPage(result.list)
                                listAction?.showDefaultFooter()
                            }
                            else -> listAction?.showNotMoreFooter()
                        }
                    }
                    return super.onSucceed(result)
                }

                override fun onFailure(message: String?, code: String): Boolean {
                    // A failure on page 1 shows the error view and stops the refresh; a failure on
                    // a later page only marks the footer, so items already loaded stay visible.
                    if (index == 1) {
                        listAction?.showErrorView()
                        listAction?.endRefreshAnimation()
                    } else {
                        listAction?.showErrorFooter()
                    }
                    return super.onFailure(message, code)
                }
            })
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }
}
