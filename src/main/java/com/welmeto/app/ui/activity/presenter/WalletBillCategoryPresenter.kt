/*
 * Loads wallet bill categories for one type in a single request with no paging and reports through
 * the optional UniversalListAction. An empty list shows the empty view; otherwise the content view
 * shows and the first page loads, and both cases then show the no-more footer. The refresh
 * animation is stopped in onFinish rather than on the success path.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.LifecycleObserver
import com.pelvovel.repository.bean.wallet.WalletBillCategoryB
import com.pelvovel.repository.core.RepositoryFactory
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.WalletBillCategoryActivity

class WalletBillCategoryPresenter : BasePresenter<WalletBillCategoryActivity>() ,LifecycleObserver{

    fun getDataList(type:Int, listAction: UniversalListAction<WalletBillCategoryB>?) {
        RepositoryFactory.remote().account().getWalletBillCategoryList(type).subscribe(object : OnRequestObserver<ArrayList<WalletBillCategoryB>>(){
            override fun onSucceed(result: ArrayList<WalletBillCategoryB>?): Boolean {
                // A null result returns early, so the footer and views are left as they were.
                result ?: return true
                if (result.isEmpty()) {
                    listAction?.showEmptyView()
                } else {
                    listAction?.showContentView()
                    listAction?.loadFirstPage(result)
                }
                // The footer is always no-more because the whole list arrives in one response.
                listAction?.showNotMoreFooter()
                return true
            }

            override fun onFinish() {
                super.onFinish()
                listAction?.endRefreshAnimation()
            }
        })
    }
}
