/*
 * Pages through wallet bill items filtered by type, purpose and nature for
 * WalletCategoryDetailActivity. Page 1 refreshes or empties the list, and later pages append rows
 * or end it. The filters are sent with every page, so switching them partway through would append
 * rows from the new filter unless paging restarts at index 1. Requests are tracked under the
 * getWalletBill key in combineDisposable, which onDestroy disposes.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.me.WalletBillItemB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.WalletCategoryDetailActivity
import io.reactivex.disposables.Disposable

class WalletCategoryDetailPresenter : BasePresenter<WalletCategoryDetailActivity>() ,LifecycleObserver {
    /**
     * While this is null, requests still run but no list view state changes.
     */
    var listAction: UniversalListAction<WalletBillItemB>? = null
    private val combineDisposable = CombineDisposable()


    fun getWalletBill(index: Int, pageSize: Int, type : Int,purpose : Int,nature : Int) {
        // The call proceeds only when isDisposable reports true for the key that onStart registers
        // for the running request.
        if (!combineDisposable.isDisposable("getWalletBill")) return
        val isFirstPage = index == 1
        // The filter values pass straight to the repository call alongside the page index and
        // size.
        RepositoryFactory.remote().account().getWalletBill(index,pageSize,type,purpose,nature).subscribe(object : OnRequestObserver<PageB<WalletBillItemB>>() {
            override fun onStart(d: Disposable) {
                super.onStart(d)
                combineDisposable.addDisposable("getWalletBill", d)
                listAction?.showContentView()
                if (isFirstPage) {
                    listAction?.beginRefreshAnimation()
                } else {
                    listAction?.showLoadingFooter()
                }
            }

            override fun onSucceed(result: PageB<WalletBillItemB>?): Boolean {
                if (isFirstPage) {
                    // A null result is treated the same as an empty page.
                    if (result?.list.isNullOrEmpty()) {
                        listAction?.showHideFooter()
                        listAction?.showEmptyView()
                    } else {
                        listAction?.loadFirstPage(result?.list)
                        // A short page ends paging: with pageSize 20, 7 rows give the no-more
                        // footer, while exactly 20 rows keep the default footer.
                        if (result!!.list!!.size < pageSize) {
                            listAction?.showNotMoreFooter()
                        } else {
                            listAction?.showDefaultFooter()
                        }
                    }
                    // Stops the refresh animation whether the first page was empty or filled.
                    listAction?.endRefreshAnimation()
                } else {
                    // Here a null result on a later page counts as an empty page, so it shows the
                    // no-more footer.
                    if (result?.list.isNullOrEmpty()) {
                        listAction?.showNotMoreFooter()
                    } else {
                        listAction?.loadNextPage(result!!.list)
                        listAction?.showDefaultFooter()
                    }
                }
                return super.onSucceed(result)
            }

            override fun onFailure(message: String?, code: String): Boolean {
                // A first-page failure swaps the list for the error view and ends the refresh; a
                // later-page failure only shows an error footer and keeps the loaded rows.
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

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }

}
