/*
 * Pages the gift card order list into GiftCardOrderFragment through listAction. Page index 1
 * counts as the first page. It starts the refresh animation or loading footer, chooses the empty
 * or content view and replaces the list. Later pages append items and only change the footer. One
 * key in combineDisposable guards against overlapping requests, and the ON_DESTROY handler
 * disposes it.
 */
package com.welmeto.app.ui.fragment.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.circle.GiftCardOrderB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.fragment.GiftCardOrderFragment

import io.reactivex.disposables.Disposable

class GiftCardOrderPresenter : BasePresenter<GiftCardOrderFragment>(),
    LifecycleObserver {

    /**
     * Assigned from outside; while null, every list update here is skipped.
     */
    var listAction: UniversalListAction<GiftCardOrderB>? = null
    private val combineDisposable = CombineDisposable()

    fun getGiftCardOrderList(index: Int, pageSize: Int, needLoadingAnim: Boolean = true) {
        // The guard key is "getGiftCardShopList", the same key the request registers under below.
        if (!combineDisposable.isDisposable("getGiftCardShopList")) {
            return
        }
        // Only index 1 counts as the first page, so getGiftCardOrderList(2, 20) takes the append
        // path.
        val isFirstPage = index == 1
        RepositoryFactory.remote()
            .circle().getGiftCardOrderList(index, pageSize)
            .subscribe(object : OnRequestObserver<PageB<GiftCardOrderB>>() {
                override fun onStart(disposable: Disposable) {
                    super.onStart(disposable)
                    combineDisposable.addDisposable("getGiftCardShopList", disposable)
                    if (isFirstPage) {
                        // Without the loading animation, a loading footer is shown instead; later
                        // pages show nothing at start.
                        if (needLoadingAnim) {
                            listAction?.beginRefreshAnimation()
                        } else {
                            listAction?.showLoadingFooter()
                        }
                    }
                }

                override fun onSucceed(result: PageB<GiftCardOrderB>?): Boolean {
                    if (isFirstPage) {
                        // A null result throws at the !! before any view update.
                        if (result!!.list.isNullOrEmpty()) {
                            listAction?.showHideFooter()
                            listAction?.showEmptyView()
                        } else {
                            listAction?.showContentView()
                            listAction?.loadFirstPage(result?.list)
                            // With pageSize 20, a page of 12 items shows the not-more footer. A
                            // full page of 20 shows the default footer so another page can be
                            // loaded.
                            if ((result?.list?.size ?: 0) < pageSize) {
                                listAction?.showNotMoreFooter()
                            } else {
                                listAction?.showDefaultFooter()
                            }
                        }
                        listAction?.endRefreshAnimation()
                    } else {
                        // An empty later page only switches to the not-more footer and keeps the
                        // loaded items.
                        if (result!!.list.isNullOrEmpty()) {
                            listAction?.showNotMoreFooter()
                        } else {
                            listAction?.loadNextPage(result?.list)
                            listAction?.showDefaultFooter()
                        }
                    }
                    return super.onSucceed(result)
                }

                override fun onFailure(message: String?, code: String): Boolean {
                    // A first-page failure shows the error view. A later-page failure only shows
                    // the error footer and keeps the loaded items.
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
    fun onDestroy(lifecycleOwner: LifecycleOwner) {
        // Disposes the paging request if one is still registered.
        combineDisposable.dispose()
    }
}
