/*
 * Loads the gift card shop list page by page from the circle remote repository and shows each
 * outcome through a UniversalListAction. getGiftCardShopList starts a request only when
 * combineDisposable allows its key, and registers the subscription under that key in onStart.
 * Whether the page is the first one decides between the refresh animation, empty view and error
 * view, or just footer changes. Every listAction call is null-safe, so without a listAction the
 * request still runs but nothing is shown. onDestroy disposes the tracked request.
 */
package com.welmeto.app.ui.fragment.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.circle.GiftCardShopB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.fragment.GiftCardShopFragment

import io.reactivex.disposables.Disposable

class GiftCardShopPresenter : BasePresenter<GiftCardShopFragment>(),
    LifecycleObserver {

    private val combineDisposable: CombineDisposable =
        CombineDisposable()
    var listAction: UniversalListAction<GiftCardShopB>? = null

    /**
     * pageIndex 1 is the first page. needLoadingAnim only matters there: true starts the refresh
     * animation, false shows a loading footer. Later pages show no loading state here.
     */
    fun getGiftCardShopList(pageIndex: Int, pageSize: Int, needLoadingAnim: Boolean = true) {
        // The key must match the one added in onStart, or this guard cannot see the request
        // already registered.
        if (!combineDisposable.isDisposable("getGiftCardShopList")) return
        val isFirstPage: Boolean = pageIndex == 1
        RepositoryFactory.remote().circle()
            .getGiftCardShopList(pageIndex, pageSize)
            .subscribe(object : OnRequestObserver<PageB<GiftCardShopB>>() {
                override fun onStart(disposable: Disposable) {
                    super.onStart(disposable)
                    combineDisposable.addDisposable("getGiftCardShopList", disposable)
                    if (isFirstPage) {
                        if (needLoadingAnim) {
                            listAction?.beginRefreshAnimation()
                        } else {
                            listAction?.showLoadingFooter()
                        }
                    }
                }

                override fun onSucceed(result: PageB<GiftCardShopB>?): Boolean {
                    if (isFirstPage) {
                        result!!.list?.takeIf { it.isNotEmpty() }?.let {
                            listAction?.showContentView()
                            listAction?.loadFirstPage(it)
                            // A short page means no more data. With pageSize 20, a first page of
                            // 12 items shows the no-more footer, while exactly 20 keeps the
                            // default footer so paging can continue.
                            if (it.size < pageSize) {
                                listAction?.showNotMoreFooter()
                            } else {
                                listAction?.showDefaultFooter()
                            }
                        } ?: let {
                            listAction?.showHideFooter()
                            listAction?.showEmptyView()
                        }
                        listAction?.endRefreshAnimation()
                    } else {
                        result!!.list?.takeIf { it.isNotEmpty() }?.let {
                            listAction?.loadNextPage(it)
                            listAction?.showDefaultFooter()
                        } ?: let {
                            listAction?.showNotMoreFooter()
                        }
                    }
                    return super.onSucceed(result)
                }

                override fun onFailure(message: String?, code: String): Boolean {
                    if (pageIndex == 1) {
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
        combineDisposable.dispose()
    }
}
