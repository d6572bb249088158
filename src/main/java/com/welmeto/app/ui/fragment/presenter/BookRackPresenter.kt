/*
 * Loads the paged book rack list and sends delete and pin requests for a book by its id.
 * getBookRackList branches on page index. Index 1 drives the refresh animation, the empty view and
 * a first-page load. Later indexes drive footer states and appending. Its subscription is stored
 * in combineDisposable under a fixed key. As a LifecycleObserver, the presenter disposes those
 * subscriptions on ON_DESTROY. listAction must be set before loading, or every list update is
 * skipped through the safe calls.
 */
package com.welmeto.app.ui.fragment.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.discover.BookRackItemB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.toastSuccess
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.fragment.BookRackFragment
import io.reactivex.disposables.Disposable

class BookRackPresenter : BasePresenter<BookRackFragment>(), LifecycleObserver {

    /**
     * Set by the caller; while null, list updates are skipped but mView?.showEmptyView still runs.
     */
    var listAction: RecyclerDelegate<Any, BookRackItemB>? = null

    /**
     * Created on first use, which is either the first guard check or the ON_DESTROY dispose.
     */
    private val combineDisposable: CombineDisposable by lazy {
        CombineDisposable()
    }

    fun getBookRackList(
        index: Int,
        pageSize: Int
    ) {
        // A new load starts only when combineDisposable reports the key as disposable; onStart
        // registers the new subscription under that same key.
        if (!combineDisposable.isDisposable("getBookRackList")) {
            return
        }
        // Page indexes start at 1, so only index 1 resets the list.
        val isFirstPage = index == 1

        RepositoryFactory.remote().discover().getBookRackList(index, pageSize)
            .subscribe(object : OnRequestObserver<PageB<BookRackItemB>>() {

                override fun onStart(d: Disposable) {
                    super.onStart(d)
                    // Registered before any UI change, so the guard sees this request from the
                    // moment it starts.
                    combineDisposable.addDisposable("getBookRackList", d)
                    listAction?.showContentView()
                    if (isFirstPage)
                        listAction?.beginRefreshAnimation()
                    else
                        listAction?.showLoadingFooter()
                }

                override fun onSucceed(result: PageB<BookRackItemB>?): Boolean {
                    if (isFirstPage) {
                        if (result!!.list.isNullOrEmpty()) {
                            listAction?.showHideFooter()
                            mView?.showEmptyView()

                        } else {
                            listAction?.loadFirstPage(result.list)
                            // With pageSize 20, a first page of 12 items shows the not-more
                            // footer, while exactly 20 shows the default footer so another page
                            // can be requested.
                            if (result.list!!.size < pageSize) {
                                listAction?.showNotMoreFooter()

                            } else {
                                listAction?.showDefaultFooter()
                            }
                        }
                        listAction?.endRefreshAnimation()
                    } else {
                        // A later page with no items ends paging without touching what is already
                        // loaded.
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
                    // A failed first page replaces the list with the error view and stops the
                    // refresh. A failed later page only shows the error footer, so loaded items
                    // stay visible.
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
     * 删除专栏
     */
    fun deleteBook(bookId: String, successCallBack: () -> Unit) {
        // The request body carries the id under the raw field bookId; topBook builds its body the
        // same way.
        val body = RequestBodyHelper().addRaw("bookId", bookId).builder()
        RepositoryFactory.remote().discover().deleteBook(body)
            .subscribe(object : OnRequestObserver<BaseB>(mView) {
                override fun onSucceed(result: BaseB?): Boolean {
                    toastSuccess(mView?.context, "移除专栏成功")
                    successCallBack.invoke()
                    return true
                }
            })
    }

    /**
     * 置顶专栏
     */
    fun topBook(bookId: String, successCallBack: () -> Unit) {
        val body = RequestBodyHelper().addRaw("bookId", bookId).builder()
        RepositoryFactory.remote().discover().topBook(body)
            .subscribe(object : OnRequestObserver<BaseB>(mView) {
                override fun onSucceed(result: BaseB?): Boolean {
                    toastSuccess(mView?.context, "置顶专栏成功")
                    successCallBack.invoke()
                    return true
                }
            })
    }

    /**
     * Runs only if this presenter was added as an observer to the owner's lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }
}
