/*
 * Shows a refreshable list of wallet bill categories, taking its kind from the launching intent's
 * "type" extra and its title from the "title" extra. afterViewAttach builds the toolbar, then the
 * adapter and RecyclerDelegate, then loads the list. Pull-to-refresh reloads the list the same
 * way. Each load hands the presenter the raw type and the delegate.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.os.Bundle

import com.pelvovel.repository.bean.wallet.WalletBillCategoryB
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.WalletBillCategoryPresenter
import com.welmeto.app.ui.adapter.WalletBillCategoryAdapter
import kotlinx.android.synthetic.main.activity_wallet_bill_category.*

class WalletBillCategoryActivity : MVPBaseActivity<WalletBillCategoryActivity, WalletBillCategoryPresenter>() {

    private var mAdapter: WalletBillCategoryAdapter? = null
    private var listDelegate: RecyclerDelegate<Any, WalletBillCategoryB>? = null


    override fun getLayoutResID(): Int = R.layout.activity_wallet_bill_category

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        initList()
        getCategoryList()
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity as Activity, R.color.white)
        // A missing title extra gives an empty title instead of null.
        ToolBarManager.with(currentActivity, contentView)
                .setTitle(intent.getStringExtra("title") ?: "")
                .setBackground(R.color.white)
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private fun initList() {
        // The adapter gets the opposite code from the intent. Type 1, or a missing extra, gives
        // adapter type 2, and any other value, such as 2 or 3, gives 1.
        var type = if (intent.getIntExtra("type", 1) == 1) 2 else 1
        mAdapter = WalletBillCategoryAdapter(this, type)
        mRecyclerView.layoutManager = WrapContentLinearLayoutManger(this)
        mRecyclerView.adapter = mAdapter
        listDelegate = RecyclerDelegate(
                this,
                mMultiStateView,
                PullRefreshLayoutImpl(mRefreshLayout),
                mRecyclerView, mAdapter!!
        )
        listDelegate?.setOnRecyclerDelegateActionListener(object : RecyclerDelegate.OnRecyclerDelegateActionListener {
            override fun beginHeaderRefreshing() {
                getCategoryList()
            }

            override fun beginLoadNextPage() {

            }
        })
        lifecycle.addObserver(mPresenter)
    }


    private fun getCategoryList() {
        // This passes the unmapped intent type, defaulting to 1, together with the delegate.
        // listDelegate has already been set by initList, which runs first in afterViewAttach.
        mPresenter.getDataList(intent.getIntExtra("type", 1), listDelegate)
    }

}
