/*
 * Shows a paged, pull-to-refresh list of MsgAQB messages filtered by an int status. newInstance
 * stores the status in the arguments. beforeViewAttach reads it back and registers the presenter
 * as a lifecycle observer. The first lazy load then builds the adapter and RecyclerDelegate, gives
 * the delegate to the presenter as its listAction, and requests the first page. After that,
 * pull-down refresh and load-more in the delegate call back into the two request methods, which
 * pass the delegate's page values and the status to the presenter.
 */
package com.welmeto.app.ui.fragment

import android.os.Bundle

import com.pelvovel.repository.bean.message.MsgAQB
import com.welmeto.app.R
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.list.refresh.RefreshLayout
import com.welmeto.app.origin.view.MVPBaseFragment
import com.welmeto.app.ui.activity.MyAnswerActivity
import com.welmeto.app.ui.adapter.MyAnswerMsgAdapter
import com.welmeto.app.ui.fragment.presenter.MyAnswerPresenter
import kotlinx.android.synthetic.main.fragment_my_answer.*

class MyAnswerFragment : MVPBaseFragment<MyAnswerFragment, MyAnswerPresenter>() {

    private lateinit var listDelegate: RecyclerDelegate<Boolean, MsgAQB>
    private var status: Int = 0
    private lateinit var mAdapter: MyAnswerMsgAdapter

    companion object {
        fun newInstance(status: Int): MyAnswerFragment {
            val bundle = Bundle()
            bundle.putInt("status", status)
            val fragment = MyAnswerFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // If the key is missing, status falls back to 0. The !! throws when the fragment was built
        // without arguments, so instances come from newInstance.
        status = arguments!!.getInt("status", 0)
        lifecycle.addObserver(mPresenter)
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_my_answer
    }

    override fun onViewPagerLazyLoad() {
        initList()
        requestFirstPage()
        // Only the MSG_ANSWER status turns on the header. This check has to run after initList,
        // because mAdapter is lateinit and is assigned there.
        if (status == MyAnswerActivity.POST_SORT_TYPE.MSG_ANSWER.type) {
            mAdapter.setHeaderDataToAdapter(true)
        }
    }

    private fun initList() {
        mAdapter = MyAnswerMsgAdapter(context)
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
        mPresenter.getList(listDelegate.mPage, listDelegate.mPageSize, status)
    }

    private fun requestFirstPage() {
        mPresenter.getList(listDelegate.defaultPage, listDelegate.mPageSize, status)
    }

}
