/*
 * Loads the paged list returned by getMyAskMsgList and drives a UniversalListAction through its
 * refresh, footer, empty and error states. getList subscribes to the remote account repository,
 * stores the subscription under the key "getListData" in a shared CombineDisposable during
 * onStart, and branches on whether index is 1. readAllMsg sends a separate request that no
 * observer handles. When this presenter is registered as a lifecycle observer, onDestroy disposes
 * the held subscriptions.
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
import com.welmeto.app.ui.fragment.MyAskFragment
import io.reactivex.disposables.Disposable

class MyAskPresenter : BasePresenter<MyAskFragment>(), LifecycleObserver {
    /**
     * Set by the owning view; every UI call uses ?., so while this is null the callbacks change
     * nothing on screen.
     */
    var listAction: UniversalListAction<MsgAQB>? = null
    private val combineDisposable = CombineDisposable()

    fun getList(index: Int, pageSize: Int, sortType: Int) {
        // Returns early unless isDisposable reports true for this key, the same key onStart
        // stores, so a call made while that entry is still live sends no second request.
        if (!combineDisposable.isDisposable("getListData")) return
        // Page 1 replaces the list under the refresh animation; any other index appends and
        // reports progress in the footer.
        val isFirstPage = index == 1
        RepositoryFactory.remote().account().getMyAskMsgList(index, pageSize, sortType).subscribe(object :
            OnRequestObserver<PageB<MsgAQB>>() {

            override fun onStart(d: Disposable) {
                super.onStart(d)
                combineDisposable.addDisposable("getListData", d)
                if (isFirstPage) {
                    listAction?.beginRefreshAnimation()
                } else {
                    listAction?.showLoadingFooter()
                }
            }

            override fun onSucceed(result: PageB<MsgAQB>?): Boolean {
                if (isFirstPage) {
                    // result is force-unwrapped, so a null success body throws here.
                    if (result!!.list.isNullOrEmpty()) {
                        listAction?.showHideFooter()
                        listAction?.showEmptyView()
                    } else {
                        listAction?.loadFirstPage(result.list)
                        // A short first page means nothing more to load: with pageSize 20 and 12
                        // items the not-more footer shows, and with 20 items the default footer
                        // stays.
                        if (result.list!!.size < pageSize) {
                            listAction?.showNotMoreFooter()
                        } else {
                            listAction?.showDefaultFooter()
                        }
                    }
                    listAction?.endRefreshAnimation()
                } else {
                    // On later pages only an empty response ends paging; a short non-empty page
                    // still gets the default footer.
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

    fun readAllMsg() {
        // Subscribed without an observer, so its outcome never reaches the view and
        // combineDisposable does not track it.
        RepositoryFactory.remote().account().readAllMyAskAnswerMsg().subscribe()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }
}
