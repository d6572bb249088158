/*
 * Shows a paged list of gift card orders and builds it lazily, the first time its view-pager page
 * loads. onViewPagerLazyLoad creates the adapter and RecyclerDelegate, wires the presenter, then
 * requests the first page. The delegate's callbacks then drive first-page refreshes and next-page
 * loads with the delegate's own page counters. A RefreshGiftCardOrderEventB delivered on the main
 * thread reloads the first page, but only once that lazy setup has run.
 */
package com.welmeto.app.ui.fragment

import com.pelvovel.repository.bean.circle.GiftCardOrderB
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshGiftCardOrderEventB
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPEventFragment
import com.welmeto.app.ui.adapter.GiftCardOrderAdapter
import com.welmeto.app.ui.fragment.presenter.GiftCardOrderPresenter

import kotlinx.android.synthetic.main.fragment_gift_card_order.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GiftCardOrderFragment : MVPEventFragment<GiftCardOrderFragment, GiftCardOrderPresenter>() {

    private lateinit var mAdapter: GiftCardOrderAdapter
    private lateinit var listDelegate: RecyclerDelegate<Any, GiftCardOrderB>

    /**
     * Setup runs here, not when the view is created, so mAdapter and listDelegate stay
     * uninitialized until the page is first shown.
     */
    override fun onViewPagerLazyLoad() {
        initList()
        requestFirstPage()
    }

    private fun initList() {
        mAdapter =
            GiftCardOrderAdapter(context)
        mRecyclerView.layoutManager = WrapContentLinearLayoutManger(context)
        mRecyclerView.adapter = mAdapter

        listDelegate = RecyclerDelegate(
            context,
            mMultiStateView,
            PullRefreshLayoutImpl(mRefreshLayout),
            mRecyclerView, mAdapter
        )
        listDelegate.setOnRecyclerDelegateActionListener(object :
            RecyclerDelegate.OnRecyclerDelegateActionListener {
            override fun beginLoadNextPage() {
                requestNextPage()
            }

            override fun beginHeaderRefreshing() {
                requestFirstPage()
            }
        })

        // The presenter is registered as an observer of this fragment's lifecycle before it
        // receives the delegate that receives its list results.
        lifecycle.addObserver(mPresenter)
        mPresenter.listAction = listDelegate
    }

    /**
     * Always asks for the delegate's defaultPage with its mPageSize. Passing false skips the
     * loading animation.
     */
    fun requestFirstPage(needLoadingAnim: Boolean = true) {
        mPresenter.getGiftCardOrderList(
            listDelegate.defaultPage,
            listDelegate.mPageSize, needLoadingAnim
        )
    }

    /**
     * Uses the delegate's current mPage and omits the animation flag.
     */
    private fun requestNextPage() {
        mPresenter.getGiftCardOrderList(listDelegate.mPage, listDelegate.mPageSize)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshGiftCardOrderList(event: RefreshGiftCardOrderEventB) {
        // Events can arrive before the lazy load, and reading listDelegate then would throw
        // UninitializedPropertyAccessException, so they are ignored until setup.
        if (!::listDelegate.isInitialized) return
        requestFirstPage()
    }

    override fun getLayoutResID(): Int = R.layout.fragment_gift_card_order

    companion object {
        fun newInstance(): GiftCardOrderFragment {
            return GiftCardOrderFragment()
        }
    }

}
