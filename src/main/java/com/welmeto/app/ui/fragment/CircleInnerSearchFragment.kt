/*
 * Shows the post results of a search inside one circle, limited to one Type tab, as a paged list
 * with pull-to-refresh. Tapping a row opens the matching detail screen. The arguments carry the
 * tab type and the circle id. After the view is created, the id goes to the presenter, and
 * initList builds the adapter and a RecyclerDelegate, which the presenter also receives as
 * listAction. Pull-down and load-more on the delegate call requestFirstPage and requestNextPage.
 * These pass the page, the page size, the type and the host activity's keywords to the presenter's
 * search.
 */
package com.welmeto.app.ui.fragment

import android.os.Bundle

import com.pelvovel.repository.bean.post.PostItemB
import com.welmeto.app.R
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.ui.activity.CircleInnerSearchActivity
import com.welmeto.app.ui.adapter.CircleInnerSearchPostAdapter
import com.welmeto.app.ui.fragment.presenter.CircleInnerSearchPresenter
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.fragment_circle_inner_search.*

class CircleInnerSearchFragment : BaseCircleInnerSearchFragment<CircleInnerSearchFragment, CircleInnerSearchPresenter>() {

    // Passed unchanged to the presenter's search on every request, so each fragment instance
    // queries a single category.
    enum class Type {
        ALL, CIRCLE_MASTER, GOOD, ASK
    }

    companion object {
        fun newInstance(type: Type, gid: Int): CircleInnerSearchFragment {
            return CircleInnerSearchFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("type", type)
                    putInt("gid", gid)
                }
            }
        }
    }


    /******************  常量数据  *******************/
    private lateinit var type: Type
    private var gid: Int = 0

    /******************  业务相关  *******************/
    private lateinit var mAdapter: CircleInnerSearchPostAdapter
    // Declared lateinit, not nullable: if a request method runs before initList, reading this
    // field throws UninitializedPropertyAccessException.
    private lateinit var listDelegate: RecyclerDelegate<Any, PostItemB> //列表行为的代理类


    override fun getLayoutResID() = R.layout.fragment_circle_inner_search

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        type = arguments!!.getSerializable("type") as Type
        gid = arguments!!.getInt("gid")
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        mPresenter.gid = gid // 初始化参数
        initList() // 初始化List
    }

    // Empty here, unlike the file and user tabs, so a reset leaves the current rows in place.
    override fun resetList() {
    }

    override fun onViewPagerLazyLoad() {
        requestFirstPage()
    }


    private fun initList() {
        // Adapter
        mAdapter = CircleInnerSearchPostAdapter(context).apply {
            // The checks run in order. A row whose isProduct is 1 opens the shop article even when
            // isLongText is also 1, and the post detail opens only when neither flag is 1. Both
            // article routes start from currentActivity, while the post route starts from context.
            setOnItemClick { data, _ ->
                if (data.isProduct == 1) {
                    UIHelper.gotoShopArticleActivity(currentActivity, gid, data.cid)
                } else if (data.isLongText == 1) {
                    UIHelper.gotoArticleDetailActivity(currentActivity, gid, data.cid)
                } else {
                    // 跳转至话题详情页
                    UIHelper.gotoPostDetailActivity(context, gid, data.cid)
                }
            }
        }

        // ListDelegate
        listDelegate = RecyclerDelegate<Any, PostItemB>(context, mMultiStateView, PullRefreshLayoutImpl(mRefreshLayout), mRecyclerView, mAdapter).apply {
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
        val key = (context as CircleInnerSearchActivity).keyWords
        mPresenter.search(
            listDelegate.mPage, listDelegate.mPageSize, type, key
        )
    }

    override fun requestFirstPage() {
        // The host must be CircleInnerSearchActivity, or this cast throws. The keywords are read
        // fresh on each call.
        val key = (context as CircleInnerSearchActivity).keyWords
        mPresenter.search(
            listDelegate.defaultPage, listDelegate.mPageSize, type, key
        )
    }


}
