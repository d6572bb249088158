/*
 * Shows a paged, pull-to-refresh list of gift card shop entries and opens the buy screen for a
 * tapped item. Setup waits for the view pager's lazy-load callback. At that point initList builds
 * the adapter and a RecyclerDelegate over the state view, refresh layout and recycler view, then
 * gives that delegate to the presenter as its list action. The delegate's refresh and load-more
 * callbacks lead back into requestFirstPage and requestNextPage. Both ask the presenter for the
 * page number and page size that the delegate currently holds.
 */
package com.welmeto.app.ui.fragment

import androidx.recyclerview.widget.RecyclerView

import com.baoyz.widget.PullRefreshLayout
import com.pelvovel.repository.bean.circle.GiftCardShopB
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.pelvovel.universalib.view.widget.MultiplyStateView
import com.welmeto.app.R
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPBaseFragment
import com.welmeto.app.ui.adapter.GiftCardShopAdapter
import com.welmeto.app.ui.fragment.presenter.GiftCardShopPresenter
import com.welmeto.app.utils.UIHelper

class GiftCardShopFragment : MVPBaseFragment<GiftCardShopFragment, GiftCardShopPresenter>() {

   private var mAdapter : GiftCardShopAdapter ?= null

   private var listDelegate : RecyclerDelegate<Any,GiftCardShopB>?= null

   override fun getLayoutResID(): Int {
      return R.layout.fragment_gift_card_shop
   }

   companion object {
      fun newInstance(): GiftCardShopFragment {
         val fragment = GiftCardShopFragment()
         return fragment
      }
   }

   /**
    * initList must run first, because both request methods read listDelegate with !!, which throws
    * while it is still null.
    */
   override fun onViewPagerLazyLoad() {
      initList()
      requestFirstPage()
   }

   private fun initList() {

      mAdapter = GiftCardShopAdapter(context)
      val mRecyclerView = requireView().findViewById(R.id.mRecyclerView) as RecyclerView

      mRecyclerView.run {
         layoutManager = WrapContentLinearLayoutManger(this@GiftCardShopFragment.context)
         adapter = mAdapter
      }
      mAdapter?.run {
         setOnItemClick { item, position ->
            UIHelper.gotoBuyGiftCardActivity(this@GiftCardShopFragment.context, item)
         }
      }
      val mStateView = requireView().findViewById(R.id.mMultiStateView) as MultiplyStateView
      val mRefreshLayout = requireView().findViewById(R.id.mRefreshLayout) as PullRefreshLayout
      val mRefreshLayoutImpl = PullRefreshLayoutImpl(mRefreshLayout)
      // The local val shadows the nullable property so it can go into the delegate constructor; it
      // was assigned at the top of this method.
      val mAdapter = mAdapter

      listDelegate = RecyclerDelegate<Any, GiftCardShopB>(context, mStateView, mRefreshLayoutImpl, mRecyclerView, mAdapter!!)
      listDelegate?.setOnRecyclerDelegateActionListener(object : RecyclerDelegate.OnRecyclerDelegateActionListener {
         override fun beginHeaderRefreshing() {
            requestFirstPage()
         }

         override fun beginLoadNextPage() {
            requestNextPage()
         }
      })

      // The presenter is registered and given the delegate before any request goes out. The cast
      // to UniversalListAction is unchecked at compile time and throws ClassCastException at
      // runtime if the delegate does not implement it.
      lifecycle.addObserver(mPresenter)
      mPresenter.listAction = listDelegate as UniversalListAction<GiftCardShopB>
   }

   /**
    * Always restarts from the delegate's defaultPage; needLoadingAnim defaults to true and is
    * passed straight to the presenter.
    */
   fun requestFirstPage(needLoadingAnim: Boolean = true) {
      val defaultPage = listDelegate!!.defaultPage
      mPresenter.getGiftCardShopList(defaultPage, listDelegate!!.mPageSize, needLoadingAnim)
   }

   /**
    * Uses whatever page number the delegate holds in mPage rather than computing the next page
    * here.
    */
   private fun requestNextPage() {
      mPresenter.getGiftCardShopList(listDelegate!!.mPage, listDelegate!!.mPageSize)
   }

}
