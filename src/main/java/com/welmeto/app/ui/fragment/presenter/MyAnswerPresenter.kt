/*
 * Loads the user's answer messages page by page, with a sort type, from the account remote
 * repository and shows each outcome through a UniversalListAction. getList starts only when
 * combineDisposable allows the "getListData" key, and registers the subscription under that key in
 * onStart. The first page drives the refresh animation and the empty and error views. Later pages
 * only append items and change the footer. When the presenter is registered as a lifecycle
 * observer, onDestroy disposes the tracked request.
 */
package com.welmeto.app.ui.fragment.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.message.MsgAQB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.fragment.MyAnswerFragment

import io.reactivex.disposables.Disposable

class MyAnswerPresenter : BasePresenter<MyAnswerFragment>(),
    LifecycleObserver {

    private val combineDisposable: CombineDisposable =
        CombineDisposable()
    var listAction: UniversalListAction<MsgAQB>? = null

    /**
     * pageIndex 1 is treated as the first page. sortType is passed to the repository unchanged.
     */
    fun getList(pageIndex: Int, pageSize: Int, sortType: Int) {
        // Uses the same key that is added in onStart, so the guard can see a request already
        // registered.
        if (!combineDisposable.isDisposable("getListData")) return
        val isFirstPage: Boolean = pageIndex == 1
        RepositoryFactory.remote().account()
            .getMyAnswerMsgList(pageIndex, pageSize, sortType)
            .subscribe(object : OnRequestObserver<PageB<MsgAQB>>() {
                override fun onStart(disposable: Disposable) {
                    super.onStart(disposable)
                    combineDisposable.addDisposable("getListData", disposable)
                    if (isFirstPage) {
                        listAction?.beginRefreshAnimation()
                    } else {
                        listAction?.showLoadingFooter()
                    }
                }

                override fun onSucceed(result: PageB<MsgAQB>?): Boolean {
                    if (isFirstPage) {
                        result!!.list?.takeIf { it.isNotEmpty() }?.let {
                            listAction?.loadFirstPage(it)
                            // With pageSize 10, a first page of 7 items shows the no-more footer,
                            // while 10 items keeps the default footer for further paging.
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

                // A failure on the first page shows the error view. On later pages only the footer
                // shows the error, and the loaded items stay.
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
