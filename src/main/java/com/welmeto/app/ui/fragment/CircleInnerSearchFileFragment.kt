/*
 * Shows the file results of a search inside one circle as a paged list with pull-to-refresh.
 * newInstance packs the circle id and circle info into the arguments, and beforeViewAttach reads
 * them back. afterViewAttach then gives the id to the presenter and builds the adapter and a
 * RecyclerDelegate, and the presenter also receives that delegate as listAction. When the user
 * pulls down or scrolls for more, the delegate calls requestFirstPage or requestNextPage. Both
 * read the current keywords from the host activity and call the presenter's search.
 */
package com.welmeto.app.ui.fragment

import android.os.Bundle

import com.pelvovel.repository.bean.CircleInnerSearchFileB
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.welmeto.app.R
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.ui.activity.CircleInnerSearchActivity
import com.welmeto.app.ui.adapter.CircleInnerSearchFileAdapter
import com.welmeto.app.ui.fragment.presenter.CircleInnerSearchFilePresenter
import kotlinx.android.synthetic.main.fragment_circle_inner_search_file.*

class CircleInnerSearchFileFragment : BaseCircleInnerSearchFragment<CircleInnerSearchFileFragment, CircleInnerSearchFilePresenter>() {

    companion object {
        /**
         * Create the fragment through this factory: beforeViewAttach reads both keys with a
         * non-null assertion on arguments, so a fragment built without them throws.
         */
        fun newInstance(gid: Int, circleInfo: CircleInfoB): CircleInnerSearchFileFragment {
            return CircleInnerSearchFileFragment().apply {
                arguments = Bundle().apply {
                    putInt("gid", gid)
                    putSerializable("circleInfo", circleInfo)
                }
            }
        }
    }


    /******************  常量数据  *******************/
    private var gid: Int = 0

    /******************  业务相关  *******************/
    private lateinit var mAdapter: CircleInnerSearchFileAdapter
    private lateinit var circleInfo: CircleInfoB
    // Stays null until initList runs. The request methods assert that it is non-null, so they must
    // not run before afterViewAttach.
    private var listDelegate: RecyclerDelegate<Any, CircleInnerSearchFileB>? = null //列表行为的代理类


    override fun getLayoutResID() = R.layout.fragment_circle_inner_search_file

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        gid = arguments!!.getInt("gid")
        circleInfo = arguments!!.getSerializable("circleInfo") as CircleInfoB
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // The id is set before the list exists, so the presenter already has it when the first
        // request arrives.
        mPresenter.gid = gid // 初始化参数
        initList() // 初始化List
    }

    override fun resetList() {
        listDelegate?.clearContent()
    }

    override fun onViewPagerLazyLoad() {
        requestFirstPage()
    }


    private fun initList() {
        // Adapter
        mAdapter = CircleInnerSearchFileAdapter(context, circleInfo)

        // ListDelegate
        listDelegate = RecyclerDelegate<Any, CircleInnerSearchFileB>(context, mMultiStateView, PullRefreshLayoutImpl(mRefreshLayout), mRecyclerView, mAdapter).apply {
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
        // The host must be CircleInnerSearchActivity, or this cast throws. The keywords are read
        // again on every call, so a new query takes effect without rebuilding the fragment.
        val key = (context as CircleInnerSearchActivity).keyWords
        mPresenter.search(
            listDelegate!!.mPage, listDelegate!!.mPageSize, key
        )
    }

    // Sends the same query as requestNextPage, but starts at the delegate's defaultPage instead of
    // its current mPage.
    override fun requestFirstPage() {
        val key = (context as CircleInnerSearchActivity).keyWords
        mPresenter.search(
            listDelegate!!.defaultPage, listDelegate!!.mPageSize, key
        )
    }


}
