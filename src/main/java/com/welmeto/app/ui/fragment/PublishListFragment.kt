/*
 * Loads a paged list of PostItemB items through PublishListPresenter, with an int type from the
 * arguments sent along on every request. Everything is built on the first lazy load: a
 * HomeMomentsAdapter whose clicks open a detail screen chosen by the item's flags, a
 * RecyclerDelegate driving refresh and load-more, and the presenter wired to that delegate.
 * Font-size changes received through ChangeFontSizeInterface rebind the adapter's items once it
 * exists.
 */
package com.welmeto.app.ui.fragment

import android.content.Context
import android.os.Bundle

import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.post.PostItemB
import com.welmeto.app.R
import com.welmeto.app.interfaces.ChangeFontSizeInterface
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.list.refresh.RefreshLayout
import com.welmeto.app.origin.view.MVPBaseFragment
import com.welmeto.app.ui.adapter.HomeMomentsAdapter
import com.welmeto.app.ui.fragment.presenter.PublishListPresenter
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.fragment_publish_list.*

//我发表的帖子，或者我的提问
class PublishListFragment : MVPBaseFragment<PublishListFragment, PublishListPresenter>(), ChangeFontSizeInterface {

    private lateinit var listDelegate: RecyclerDelegate<Any, PostItemB>
    private var type: Int = 0
    private var circleInfo: CircleInfoB? = null
    private lateinit var mAdapter: HomeMomentsAdapter

    companion object {
        /**
         * These can be read from outside but only set inside the companion. newInstance accepts
         * any int, and these are the two values it has names for.
         */
        var TYPE_POST: Int = 1
            private set
        var TYPE_ASK: Int = 2
            private set

        fun newInstance(type: Int): PublishListFragment {
            val fragment = PublishListFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_publish_list
    }

    override fun onViewPagerLazyLoad() {
        initList()
        requestFirstPage()
    }

    private fun initList() {
        mAdapter = HomeMomentsAdapter(context)
        // isProduct is checked before isLongText, so an item with both flags equal to 1 opens the
        // shop article screen. Any other flag values fall through to the post detail screen. Every
        // branch passes the item's gid and cid.
        mAdapter.setOnItemClick { item: PostItemB, position: Int ->
            if (item.isProduct == 1) {
                UIHelper.gotoShopArticleActivity(currentActivity as Context,
                        item.gid, item.cid)
            } else if (item.isLongText == 1) {
                UIHelper.gotoArticleDetailActivity(currentActivity as Context, item.gid, item.cid);
            } else {
                UIHelper.gotoPostDetailActivity(context, item.gid, item.cid);
            }
        }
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
        lifecycle.addObserver(mPresenter)
    }

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        lifecycle.addObserver(mPresenter)
        // getInt without a default returns 0 when "type" is absent, and 0 matches neither
        // TYPE_POST nor TYPE_ASK. The !! throws when there are no arguments at all.
        type = arguments!!.getInt("type")
    }

    private fun requestNextPage() {
        // The page number comes from the delegate's mPage, while requestFirstPage uses defaultPage
        // to restart the list.
        mPresenter.getPublishList(listDelegate.mPage, listDelegate.mPageSize, type)
    }

    private fun requestFirstPage() {
        mPresenter.getPublishList(listDelegate.defaultPage, listDelegate.mPageSize, type)
    }

    override fun onFontSizeChange(currentFontSize: Int) {
        // Font size is applied when items bind, so every visible item is rebound; before the
        // lazy load there is nothing to rebind, as mAdapter is still uninitialised.
        if (::mAdapter.isInitialized) {
            mAdapter.refreshAllItem()
        }
    }

}
