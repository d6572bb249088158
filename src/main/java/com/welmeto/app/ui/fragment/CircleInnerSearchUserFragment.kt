/*
 * Shows the member results of a search inside one circle as a paged list with pull-to-refresh. The
 * circle id is the only argument, and it goes to both the presenter and the adapter. initList
 * builds a RecyclerDelegate, which the presenter also receives as listAction. The delegate's
 * pull-down and load-more events call requestFirstPage and requestNextPage, which run the
 * presenter's search with the host activity's current keywords.
 */
package com.welmeto.app.ui.fragment

import android.os.Bundle

import com.pelvovel.repository.bean.SearchInCircleB
import com.welmeto.app.R
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.ui.activity.CircleInnerSearchActivity
import com.welmeto.app.ui.adapter.CircleInnerSearchUserAdapter
import com.welmeto.app.ui.fragment.presenter.CircleInnerSearchUserPresenter
import kotlinx.android.synthetic.main.fragment_circle_inner_search_user.*

class CircleInnerSearchUserFragment : BaseCircleInnerSearchFragment<CircleInnerSearchUserFragment, CircleInnerSearchUserPresenter>() {

    companion object {
        fun newInstance(gid: Int): CircleInnerSearchUserFragment {
            return CircleInnerSearchUserFragment().apply {
                arguments = Bundle().apply {
                    putInt("gid", gid)
                }
            }
        }
    }


    /******************  常量数据  *******************/
    private var gid: Int = 0

    /******************  业务相关  *******************/
    private lateinit var mAdapter: CircleInnerSearchUserAdapter
    // Null until initList runs. resetList handles that case with a safe call, but the request
    // methods assert that the field is non-null.
    private var listDelegate: RecyclerDelegate<Any, SearchInCircleB.MemeberListBean>? = null //列表行为的代理类


    override fun getLayoutResID() = R.layout.fragment_circle_inner_search_user

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        gid = arguments!!.getInt("gid")
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        mPresenter.gid = gid // 初始化参数
        initList() // 初始化List
    }

    // The safe call turns a reset that arrives before the list exists into a no-op.
    override fun resetList() {
        listDelegate?.clearContent()
    }

    // The first load waits until the pager shows this tab, then starts at the delegate's
    // defaultPage.
    override fun onViewPagerLazyLoad() {
        requestFirstPage()
    }


    private fun initList() {
        // Adapter
        mAdapter = CircleInnerSearchUserAdapter(context, gid)

        // ListDelegate
        listDelegate = RecyclerDelegate<Any, SearchInCircleB.MemeberListBean>(context, mMultiStateView, PullRefreshLayoutImpl(mRefreshLayout), mRecyclerView, mAdapter).apply {
            setOnRecyclerDelegateActionListener(object : RecyclerDelegate.OnRecyclerDelegateActionListener {

                override fun beginHeaderRefreshing() {
                    requestFirstPage()
                }

                override fun beginLoadNextPage() {
                    requestNextPage()
                }

            })
        }

        // 为Presenter绑定ListDelegate
        mPresenter.listAction = listDelegate
    }

    override fun requestNextPage() {
        // The host must be CircleInnerSearchActivity, or this cast throws. Next-page requests use
        // the delegate's current mPage together with the same page size.
        val key = (context as CircleInnerSearchActivity).keyWords
        mPresenter.search(
            listDelegate!!.mPage, listDelegate!!.mPageSize, key
        )
    }

    override fun requestFirstPage() {
        val key = (context as CircleInnerSearchActivity).keyWords
        mPresenter.search(
            listDelegate!!.defaultPage, listDelegate!!.mPageSize, key
        )
    }


}
