/*
 * Runs paged keyword searches over the user's answer messages and drives the result list through a
 * UniversalListAction. The view first hands over its list action with transmitListAction, then
 * calls search with a 1-based page index. Index 1 refreshes the list and later pages append to it.
 * Each request's disposable is kept in combineDisposable under the key "search", and all of them
 * are disposed on ON_DESTROY.
 */
package com.welmeto.app.ui.activity.presenter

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
import com.welmeto.app.ui.activity.MyAnswerSearchActivity
import io.reactivex.disposables.Disposable

class MyAnswerSearchPresenter : BasePresenter<MyAnswerSearchActivity>(), LifecycleObserver {

    /**
     * This stays null until transmitListAction runs; every UI call below is skipped while it is
     * null.
     */
    private var listAction: UniversalListAction<MsgAQB>? = null
    private val combineDisposable = CombineDisposable()

    fun transmitListAction(listAction: UniversalListAction<MsgAQB>) {
        this.listAction = listAction
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }

    fun search(keyWord: String, index: Int, pageSize: Int) {
        val name = "search"
        // A request is skipped when combineDisposable.isDisposable reports false for "search", the
        // same key that onStart registers under.
        if (!combineDisposable.isDisposable(name)) return
        val isFirstPage = index == 1
        RepositoryFactory.remote().account()
            .getMyAnswerMsgListByKeyWord(index, pageSize, 1, keyWord)
            .subscribe(object : OnRequestObserver<PageB<MsgAQB>>() {
                override fun onStart(disposable: Disposable) {
                    super.onStart(disposable)
                    combineDisposable.addDisposable(name, disposable)
                    listAction?.showContentView()
                    if (isFirstPage) listAction?.beginRefreshAnimation()
                    else listAction?.showLoadingFooter()
                }

                override fun onSucceed(result: PageB<MsgAQB>?): Boolean {
                    if (isFirstPage) {
                        // A null result throws at result!!. With pageSize 20, a list of 12 items
                        // loads and shows the no-more footer. A list of 20 items shows the default
                        // footer so another page can be requested. A list of 0 items, or a null
                        // list, shows the empty view.
                        result!!.let {
                            val list = it.list
                            if (list?.size != null && list.size > 0) {
                                listAction?.loadFirstPage(result.list)
                                if (list.size < pageSize) listAction?.showNotMoreFooter()
                                else listAction?.showDefaultFooter()
                            } else {
                                listAction?.showHideFooter()
                                listAction?.showEmptyView()
                            }
                        }
                        listAction?.endRefreshAnimation()
                    } else {
                        // Later pages append a non-empty list and keep the default footer even
                        // when it is shorter than pageSize; an empty or null list only switches to
                        // the no-more footer.
                        result!!.let {
                            val list = it.list; if (list?.size != null && list.size > 0) {
                            listAction?.loadNextPage(list); listAction?.showDefaultFooter()
                        } else {
                            listAction?.showNotMoreFooter()
                        }
                        }
                    }
                    return super.onSucceed(result)
                }

                override fun onFailure(message: String?, code: String): Boolean {
                    if (isFirstPage) {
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


}
