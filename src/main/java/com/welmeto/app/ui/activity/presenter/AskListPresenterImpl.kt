/*
 * Loads the questions of the circle given by gid and edits the remark on one of them. Results go
 * either to the AskListActivity view or to a RecyclerDelegate handed in through
 * transmitListDelegator. The single-shot getAskList reports to the view directly. The paged
 * overload drives the delegate's refresh animation, footers, empty view and error view. Both list
 * requests register their Disposable in combineDisposable under their own key and check that key
 * before sending, and the lifecycle destroy event disposes them all.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.AskB
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.AskListActivity
import io.reactivex.disposables.Disposable

class AskListPresenterImpl : BasePresenter<AskListActivity>(), LifecycleObserver {

    /**
     * Null until transmitListDelegator is called; every paged callback uses safe calls, so a page
     * that arrives earlier changes nothing in the list.
     */
    private var listAction: RecyclerDelegate<BaseB, AskB>? = null
    fun transmitListDelegator(listDelegate: RecyclerDelegate<BaseB, AskB>) {
        listAction = listDelegate
    }

    private val combineDisposable = CombineDisposable()

    fun getAskList(gid: Int) {
        if (!combineDisposable.isDisposable("getAskList")) return

        RepositoryFactory.remote().circle().getAskList(gid)
            .subscribe(object : OnRequestObserver<PageB<AskB>>() {
                override fun onStart(d: Disposable) {
                    super.onStart(d)
                    combineDisposable.addDisposable("getAskList", d)
                }

                override fun onSucceed(result: PageB<AskB>?): Boolean {
                    // A response without a page or without a list shows the error view.
                    val list = result?.list
                    if (list == null) mView?.showErrorView() else mView?.loadAskList(list)
                    return super.onSucceed(result)
                }

                override fun onFailure(message: String?, code: String): Boolean {
                    mView?.showErrorView()
                    return super.onFailure(message, code)
                }
            })
    }

    /**
     * Pages start at 1: index 1 replaces the list and any other index appends. With pageSize 20, a
     * first page of 12 items shows the not-more footer, a first page of 20 shows the default
     * footer, and an empty later page shows the not-more footer.
     */
    fun getAskList(gid: Int, index: Int, pageSize: Int) {
        if (!combineDisposable.isDisposable("getAskListPage")) return

        val isFirstPage = index == 1
        RepositoryFactory.remote().circle().getAskList(gid, index, pageSize)
            .subscribe(object : OnRequestObserver<PageB<AskB>>() {
                override fun onStart(d: Disposable) {
                    super.onStart(d)
                    combineDisposable.addDisposable("getAskListPage", d)

                    // UI state changes as soon as the request starts; the refresh animation begun
                    // here for page 1 is ended in both onSucceed and onFailure.
                    listAction?.showContentView()
                    if (isFirstPage) listAction?.beginRefreshAnimation()
                    else listAction?.showLoadingFooter()
                }

                override fun onSucceed(result: PageB<AskB>?): Boolean {
                    if (isFirstPage) {
                        if (result!!.list == null || result.list!!.isEmpty()) {
                            listAction?.showHideFooter()
                            listAction?.showEmptyView()
                        } else {
                            listAction?.loadFirstPage(result.list!!)

                            if (result.list!!.size < pageSize) {
                                listAction?.showNotMoreFooter()
                            } else {
                                listAction?.showDefaultFooter()
                            }
                        }
                        listAction?.endRefreshAnimation()
                    } else {
                        if (result!!.list == null || result.list!!.isEmpty()) {
                            listAction?.showNotMoreFooter()
                        } else {
                            listAction?.loadNextPage(result.list!!)
                            listAction?.showDefaultFooter()
                        }
                    }
                    return super.onSucceed(result)
                }

                override fun onFailure(message: String?, code: String): Boolean {
                    // A failed first page swaps the list for the error view, while a failed later
                    // page only changes the footer, so items already loaded stay visible.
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

    /**
     * On success the view updates the item at position with the remark that was sent, not with
     * data from the response; this request is not added to combineDisposable.
     */
    fun modifyRemark(gid: Int, remark: String, position: Int) {
        val body = RequestBodyHelper()
            .addRaw("gid", gid)
            .addRaw("remark", remark)
            .builder()
        RepositoryFactory.remote().circle().modifyRemark(body)
            .subscribe(object : OnRequestObserver<BaseB>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    mView?.refreshRemarkItem(remark, position)
                    return super.onSucceed(result)
                }
            })
    }

    /**
     * Runs on ON_DESTROY once the presenter observes a lifecycle, and disposes every request still
     * registered in combineDisposable.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }
}
