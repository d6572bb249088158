/*
 * Shows a paged list of wallet bill entries under a statistics header. afterViewAttach builds the
 * toolbar and the RecyclerDelegate first, then asks the presenter for the first page and for the
 * income and disbursement totals. Refresh and load-more callbacks from the delegate go back
 * through the same paging requests. The presenter gets the delegate through listAction, and the
 * totals return through setIncomeDisbursementStatistics into the adapter header.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.View

import com.pelvovel.repository.bean.me.WalletBillItemB
import com.pelvovel.repository.bean.wallet.IncomeDisbursementStatisticsB
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.WalletBillPresenterImpl
import com.welmeto.app.ui.adapter.WalletBillAdapter
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.dialog.SingleBtnDialog
import kotlinx.android.synthetic.main.activity_wallet_bill.*

class WalletBillActivity : MVPBaseActivity<WalletBillActivity, WalletBillPresenterImpl>() {

    private var listDelegate: RecyclerDelegate<IncomeDisbursementStatisticsB, WalletBillItemB>? = null
    private var mAdapter: WalletBillAdapter? = null

    override fun getLayoutResID(): Int {
        return R.layout.activity_wallet_bill
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolbar()
        initList()
        // This must follow initList, because requestFirstPage dereferences listDelegate with !!
        // and would throw while it is still null.
        requestFirstPage()
        mPresenter.getIncomeDisbursementStatistics()
    }

    private fun initList() {
        mAdapter = WalletBillAdapter(context)
        // Tapping a row opens the detail screen for that row's bean; the position is ignored.
        mAdapter?.setOnItemClick { data, position ->
            UIHelper.gotoWalletBillDetailActivity(context, data)
        }
        listDelegate = RecyclerDelegate(
                context,
                mMultiStateView,
                PullRefreshLayoutImpl(mRefreshLayout),
                mRecyclerView,
                mAdapter!!
        )
        // Pull-to-refresh restarts paging from the first page, and scrolling to the end asks for
        // the delegate's current page.
        listDelegate?.setOnRecyclerDelegateActionListener(object : RecyclerDelegate.OnRecyclerDelegateActionListener {
            override fun beginHeaderRefreshing() {
                requestFirstPage()
            }

            override fun beginLoadNextPage() {
                requestNextPage()
            }
        })
        (mPresenter as WalletBillPresenterImpl).listAction = listDelegate
        // The presenter is registered for lifecycle events only after listAction is set, so it
        // already holds the delegate.
        lifecycle.addObserver(mPresenter)
    }

    private fun requestFirstPage() {
        // A refresh always starts at defaultPage, while requestNextPage uses the delegate's
        // current mPage; both use the same mPageSize.
        mPresenter.getWalletBill(listDelegate!!.defaultPage, listDelegate!!.mPageSize)
    }

    private fun requestNextPage() {
        mPresenter.getWalletBill(listDelegate!!.mPage, listDelegate!!.mPageSize)
    }


    private fun initToolbar() {
        StatusBarCenter.setColor(currentActivity as Activity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
                .setBackground(R.color.white)
                .setTitle("交易明细")
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)

        // The hint icon opens a one-button dialog saying the list covers only the in-app wallet
        // account, not WeChat Pay payments.
        iv_hint.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var dialog = SingleBtnDialog()
                dialog.transmit("交易明细说明", "交易明细仅涉及小红圈钱包账户，微信支付的账单流水请前往微信账户查看")
                dialog.setButtonClick("我知道了")
                dialog.show(context)
            }

        })
    }

    /**
     * 填充头部数据
     */
    fun setIncomeDisbursementStatistics(result: IncomeDisbursementStatisticsB) {
        // If mAdapter has not been created yet, the header data is dropped.
        mAdapter?.setHeaderDataToAdapter(result)
    }

}
