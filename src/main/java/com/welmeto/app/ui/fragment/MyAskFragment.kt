/*
 * Shows a paged, pull-to-refresh list of MsgAQB items for the status passed to newInstance, loaded
 * through MyAskPresenter. The list is not built when the view is created. It is built on the first
 * lazy load, where the delegate is handed to the presenter as listAction and the first page is
 * requested. Refresh and load-more from the delegate then go back to the presenter with the same
 * status.
 */
package com.welmeto.app.ui.fragment

import android.os.Bundle

import com.pelvovel.repository.bean.message.MsgAQB
import com.welmeto.app.R
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.list.refresh.RefreshLayout
import com.welmeto.app.origin.view.MVPBaseFragment
import com.welmeto.app.ui.adapter.MyAskMsgAdapter
import com.welmeto.app.ui.fragment.presenter.MyAskPresenter
import kotlinx.android.synthetic.main.fragment_my_ask.*

class MyAskFragment : MVPBaseFragment<MyAskFragment, MyAskPresenter>() {

    private lateinit var listDelegate: RecyclerDelegate<Any, MsgAQB>
    private var status: Int = 0
    private lateinit var mAdapter: MyAskMsgAdapter

    companion object {
        fun newInstance(status: Int): MyAskFragment {
            val bundle = Bundle()
            bundle.putInt("status", status)
            val fragment = MyAskFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        status = arguments!!.getInt("status", 0)
        lifecycle.addObserver(mPresenter)
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_my_ask
    }

    override fun onViewPagerLazyLoad() {
        // initList must run first. requestFirstPage reads listDelegate, which is lateinit and is
        // only assigned in initList.
        initList()
        requestFirstPage()
    }

    private fun initList() {
        mAdapter = MyAskMsgAdapter(context)
        listDelegate = RecyclerDelegate(
                context,
                mMultiStateView,
                PullRefreshLayoutImpl(mRefreshLayout) as RefreshLayout,
                mRecyclerView,
                mAdapter
        )
        listDelegate.setOnRecyclerDelegateActionListener(object : RecyclerDelegate.OnRecyclerDelegateActionListener {
            override fun beginHeaderRefreshing() {
                requestFirstPage()
            }

            override fun beginLoadNextPage() {
                requestNextPage()
            }
        })
        mPresenter.listAction = listDelegate
    }

    private fun requestNextPage() {
        // The page index comes from the delegate's mPage rather than being counted in this
        // fragment. A refresh uses defaultPage instead, so it starts over from the first page.
        mPresenter.getList(listDelegate.mPage, listDelegate.mPageSize, status)
    }

    private fun requestFirstPage() {
        mPresenter.getList(listDelegate.defaultPage, listDelegate.mPageSize, status)
    }

}
