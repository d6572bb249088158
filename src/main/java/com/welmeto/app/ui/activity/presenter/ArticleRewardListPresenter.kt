/*
 * Pages through an article's reward records and shows them through listAction, and takes the total
 * reward count from the first page. Index 1 is the first page: it drives the refresh animation and
 * the empty or error view. Later pages only change the footer and append items. Each request's
 * Disposable is stored under the key "getRewardList" in combineDisposable, which is disposed on
 * ON_DESTROY. listAction must be set before a request for the list to update, since every call on
 * it is null-safe and is skipped when it is null.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.post.ArticleRewardItemB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.ArticleRewardListActivity
import io.reactivex.disposables.Disposable

class ArticleRewardListPresenter : BasePresenter<ArticleRewardListActivity>(), LifecycleObserver {

    private val combineDisposable = CombineDisposable()

    var listAction: UniversalListAction<ArticleRewardItemB>? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }

    fun getRewardList(cid: Int, index: Int, pageSize: Int) {
        // A new request starts only when combineDisposable.isDisposable reports true for this key.
        // Otherwise the call does nothing.
        if (!combineDisposable.isDisposable("getRewardList"))
            return
        // Captured once so the callbacks below use the page kind of this call.
        val firstPage = index == 1

        RepositoryFactory.remote().post().getRewardList(index, pageSize, cid)
            .subscribe(object : OnRequestObserver<PageB<ArticleRewardItemB>?>() {

                override fun onStart(disposable: Disposable) {
                    super.onStart(disposable)
                    // The Disposable is registered before any UI change, so ON_DESTROY can cancel
                    // a request that is still in flight.
                    combineDisposable.addDisposable("getRewardList", disposable)
                    listAction?.showContentView()
                    if (firstPage) {
                        listAction?.beginRefreshAnimation()
                    } else {
                        listAction?.showLoadingFooter()
                    }
                }

                override fun onSucceed(result: PageB<ArticleRewardItemB>?): Boolean {
                    if (firstPage) {
                        // A missing page or total_count is shown as 0.
                        mView?.setTotalRewardCount(result!!.page?.total_count ?: 0)

                        if (result!!.list.isNullOrEmpty()) {
                            listAction?.showHideFooter()
                            listAction?.showEmptyView()
                        } else {
                            listAction?.loadFirstPage(result.list)
                            // A short page means the end has been reached. With pageSize 20, a
                            // first page of 12 items shows the no-more footer, while 20 items keep
                            // the default footer for a further load.
                            if (result.list!!.size < pageSize) {
                                listAction?.showNotMoreFooter()
                            } else {
                                listAction?.showDefaultFooter()
                            }
                        }
                        listAction?.endRefreshAnimation()
                    } else {
                        // An empty later page only switches the footer to no-more. Items already
                        // loaded stay in the list.
                        if (result!!.list.isNullOrEmpty()) {
                            listAction?.showNotMoreFooter()
                        } else {
                            listAction?.loadNextPage(result.list)
                            listAction?.showDefaultFooter()
                        }
                    }
                    return super.onSucceed(result)
                }

                override fun onFailure(message: String?, code: String): Boolean {
                    // A first-page failure replaces the list with the error view. A later-page
                    // failure only shows an error footer, keeping the loaded items.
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

}
