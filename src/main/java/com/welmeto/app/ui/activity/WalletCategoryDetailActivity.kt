/*
 * Lists the wallet bills of one category page by page, and hands a tapped bill to the detail
 * screen. Filter values and title arrive as intent extras. RecyclerDelegate owns the state view,
 * pull refresh, recycler and page counters, and its refresh and load-more callbacks call the
 * presenter with a page number plus the stored filters. The presenter is given the delegate as
 * listAction, so loaded pages go back through it rather than through this activity.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.baoyz.widget.PullRefreshLayout
import com.pelvovel.repository.bean.me.WalletBillItemB
import com.pelvovel.repository.bean.wallet.IncomeDisbursementStatisticsB
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.view.widget.MultiplyStateView
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.WalletCategoryDetailPresenter
import com.welmeto.app.ui.adapter.WalletCategoryDetailAdapter
import com.welmeto.app.utils.UIHelper

class WalletCategoryDetailActivity : MVPBaseActivity<WalletCategoryDetailActivity, WalletCategoryDetailPresenter>() {

    override fun getLayoutResID(): Int = R.layout.activity_wallet_category_detail

    /**
     * These defaults are overwritten in beforeViewAttach, where a missing extra becomes -1 for all
     * three, e.g. no "purpose" extra sends purpose -1 to getWalletBill.
     */
    private var type = 0
    private var purpose = 0
    private var nature = -1

    private var listDelegate: RecyclerDelegate<IncomeDisbursementStatisticsB, WalletBillItemB>? = null
    private var mAdapter: WalletCategoryDetailAdapter? = null

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        type = intent.getIntExtra("type", -1)
        purpose = intent.getIntExtra("purpose", -1)
        nature = intent.getIntExtra("nature", -1)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        // initList must run before requestFirstPage, because both request methods dereference
        // listDelegate with !!, which throws while it is still null.
        initList()
        requestFirstPage()
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
                .setTitle(intent.getStringExtra("title") ?: "")
                .setBackground(R.color.white)
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private fun initList() {
        mAdapter = WalletCategoryDetailAdapter(context)
        // The tapped item is passed to UIHelper.gotoWalletBillDetailActivity along with the
        // context.
        mAdapter?.setOnItemClick { t, _ ->
            UIHelper.gotoWalletBillDetailActivity(context, t)
        }
        listDelegate = RecyclerDelegate(
            context,
            findViewById<MultiplyStateView>(R.id.mMultiStateView),
            PullRefreshLayoutImpl(findViewById<PullRefreshLayout>(R.id.mRefreshLayout)),
            findViewById<RecyclerView>(R.id.mRecyclerView),
            mAdapter!!)
        listDelegate?.setOnRecyclerDelegateActionListener(object : RecyclerDelegate.OnRecyclerDelegateActionListener {
            override fun beginHeaderRefreshing() {
                requestFirstPage()
            }

            override fun beginLoadNextPage() {
                requestNextPage()
            }
        })
        // The presenter gets the delegate before any request is made and is registered as an
        // observer of this activity's lifecycle.
        getMPresenter().listAction = listDelegate
        lifecycle.addObserver(getMPresenter())
    }

    private fun requestFirstPage() {
        // Pull-to-refresh and the first load always start from the delegate's defaultPage;
        // requestNextPage instead uses mPage, which the delegate tracks.
        getMPresenter().getWalletBill(listDelegate!!.defaultPage, listDelegate!!.mPageSize, type, purpose, nature)
    }

    private fun requestNextPage() {
        getMPresenter().getWalletBill(listDelegate!!.mPage, listDelegate!!.mPageSize, type, purpose, nature)
    }

}
