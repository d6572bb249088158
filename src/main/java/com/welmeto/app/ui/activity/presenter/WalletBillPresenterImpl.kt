/*
 * Pages through the user's wallet bill for WalletBillActivity and fetches its income and
 * disbursement totals. getWalletBill takes a 1-based page index. Page 1 drives the refresh
 * animation and the empty and error views and replaces the list, while later pages drive only the
 * footer and append rows. The list UI is reached through listAction, so until it is set every list
 * update is skipped. The running request is stored in combineDisposable under the key
 * getWalletBill, which guards new calls and is disposed in onDestroy.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.me.WalletBillItemB
import com.pelvovel.repository.bean.wallet.IncomeDisbursementStatisticsB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.WalletBillActivity
import io.reactivex.disposables.Disposable

class WalletBillPresenterImpl : BasePresenter<WalletBillActivity>(), LifecycleObserver  {
    /**
     * Set by the owner; while it is null, requests still run but the list state never changes.
     */
    var listAction: UniversalListAction<WalletBillItemB>? = null
    private val combineDisposable = CombineDisposable()

    fun getWalletBill(index: Int, pageSize: Int) {
        // The call proceeds only when isDisposable reports true for the key that onStart
        // registers, so the same key links each new call to the tracked one.
        if (!combineDisposable.isDisposable("getWalletBill")) return
        // Captured once, so every callback branches on the page this request was made for.
        val isFirstPage = index == 1
        RepositoryFactory.remote().account().getWalletBill(index,pageSize).subscribe(object : OnRequestObserver<PageB<WalletBillItemB>>() {
            override fun onStart(d: Disposable) {
                super.onStart(d)
                combineDisposable.addDisposable("getWalletBill", d)
                // Switches any empty or error view back to content before loading begins.
                listAction?.showContentView()
                if (isFirstPage) {
                    listAction?.beginRefreshAnimation()
                } else {
                    listAction?.showLoadingFooter()
                }
            }

            override fun onSucceed(result: PageB<WalletBillItemB>?): Boolean {
                if (isFirstPage) {
                    // A null result is treated the same as an empty list.
                    if (result?.list.isNullOrEmpty()) {
                        listAction?.showHideFooter()
                        listAction?.showEmptyView()
                    } else {
                        listAction?.loadFirstPage(result?.list)
                        // Fewer rows than pageSize marks the last page: with pageSize 20, 12 rows
                        // give the no-more footer, while 20 rows keep the default footer so
                        // another page can be requested.
                        if (result!!.list!!.size < pageSize) {
                            listAction?.showNotMoreFooter()
                        } else {
                            listAction?.showDefaultFooter()
                        }
                    }
                    // Runs after either branch, so the refresh started in onStart stops.
                    listAction?.endRefreshAnimation()
                } else {
                    // A later page with no rows marks the end instead of showing the empty view,
                    // so rows already loaded stay visible.
                    if (result!!.list.isNullOrEmpty()) {
                        listAction?.showNotMoreFooter()
                    } else {
                        listAction?.loadNextPage(result!!.list)
                        listAction?.showDefaultFooter()
                    }
                }
                return super.onSucceed(result)
            }

            override fun onFailure(message: String?, code: String): Boolean {
                // Equal to the isFirstPage test: a first-page failure shows the error view and
                // hides the footer, while a later failure only shows an error footer and keeps the
                // loaded rows.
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

    fun getIncomeDisbursementStatistics(){
        // There is no failure override, so errors get only the base observer handling and the view
        // is not updated.
        RepositoryFactory.remote().account().getIncomeDisbursementStatistics().subscribe(object : OnRequestObserver<IncomeDisbursementStatisticsB>() {
            override fun onSucceed(result: IncomeDisbursementStatisticsB?): Boolean {
                mView?.setIncomeDisbursementStatistics(result!!)
                return true
            }

        })
    }

}
