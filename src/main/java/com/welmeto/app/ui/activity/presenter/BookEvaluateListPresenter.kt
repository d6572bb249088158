/*
 * Loads a book's evaluations page by page for bookId and drives the list through the
 * RecyclerDelegate passed to transmitListDelegator. Page 1 is treated as a refresh and later pages
 * are appended. The request is guarded by the getEvaluateList key in combineDisposable. Footers,
 * the empty view and the error view are then chosen by comparing the page size with pageSize.
 * After each successful page the view also receives the total count from the page metadata.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.LifecycleObserver
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.discover.BookEvaluateB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.BookEvaluateListActivity
import io.reactivex.disposables.Disposable

class BookEvaluateListPresenter : BasePresenter<BookEvaluateListActivity>(), LifecycleObserver {

    private var listAction: RecyclerDelegate<Any, BookEvaluateB>? = null
    fun transmitListDelegator(listDelegate: RecyclerDelegate<Any, BookEvaluateB>) {
        listAction = listDelegate
    }

    private val combineDisposable = CombineDisposable()

    fun getEvaluateList(bookId: String, index: Int, pageSize: Int) {
        if (!combineDisposable.isDisposable("getEvaluateList")) return
        val isFirstPage = index == 1
        // The repository takes index and pageSize before bookId, unlike this method's parameter
        // order.
        RepositoryFactory.remote().discover().getBookEvaluateList(index, pageSize, bookId)
            .subscribe(object : OnRequestObserver<PageB<BookEvaluateB>>() {
                override fun onStart(d: Disposable) {
                    super.onStart(d)
                    combineDisposable.addDisposable("getEvaluateList", d)

                    listAction?.showContentView()
                    if (isFirstPage) listAction?.beginRefreshAnimation()
                    else listAction?.showLoadingFooter()
                }

                override fun onSucceed(result: PageB<BookEvaluateB>?): Boolean {
                    if (isFirstPage) {
                        if (result!!.list == null || result.list!!.isEmpty()) {
                            listAction?.showHideFooter()
                            listAction?.showEmptyView()
                        } else {
                            listAction?.loadFirstPage(result.list!!)

                            // A first page shorter than pageSize is taken as the last. With
                            // pageSize 10, a page of 7 items shows the not-more footer, and a page
                            // of 10 shows the default footer so more can load.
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
                    // Runs for first and later pages alike; a response without page metadata
                    // reports a count of 0.
                    mView?.setEvaluateCnt(result!!.page?.total_count ?: 0)
                    return super.onSucceed(result)
                }

                override fun onFailure(message: String?, code: String): Boolean {
                    // Unlike the ask list, a failed first page also hides the footer next to the
                    // error view.
                    if (index == 1) {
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
