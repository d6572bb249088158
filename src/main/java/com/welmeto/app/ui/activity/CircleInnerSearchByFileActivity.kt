/*
 * Shows a paged list of search results inside one circle, using the gid from the CircleInfoB
 * passed in the intent. A RecyclerDelegate links the multi-state view, the pull-refresh layout,
 * the RecyclerView and the adapter, and it is handed to the presenter as listActionContent so that
 * search results can be fed into it. Pull-to-refresh asks for defaultPage and load-more asks for
 * mPage, both with mPageSize. Tapping a result opens the article detail screen or the post detail
 * screen, depending on the item.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle

import com.pelvovel.repository.bean.SearchInCircleB
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.CircleInnerSearchByFilePresenter
import com.welmeto.app.ui.adapter.PostSearchListAdapter
import com.welmeto.app.utils.UIHelper

import kotlinx.android.synthetic.main.activity_circle_inner_search_by_file.*

class CircleInnerSearchByFileActivity : MVPBaseActivity<CircleInnerSearchByFileActivity, CircleInnerSearchByFilePresenter>() {
    private lateinit var circleInfo: CircleInfoB
    // Nullable, but assigned in initList before any request; the page requests dereference it with
    // !!.
    private var listDelegateContent: RecyclerDelegate<BaseB, SearchInCircleB.ContentListBean>? = null
    private lateinit var mAdapter: PostSearchListAdapter

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        circleInfo = intent.getSerializableExtra("circleInfo") as CircleInfoB
        lifecycle.addObserver(mPresenter)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        initList()
        // Must run after initList, since the request reads the delegate's paging values.
        requestFistPage()

    }

    private fun initList() {
        mAdapter = PostSearchListAdapter(context)
        mAdapter.setOnItemClick { item, position ->
            if (item.isLongText == 1) {
                UIHelper.gotoArticleDetailActivity(this, circleInfo.gid, item.cid)
            } else {
                UIHelper.gotoPostDetailActivity(context, circleInfo.gid, item.cid)
            }
        }
        listDelegateContent = RecyclerDelegate(
            context,
            mMultiStateView,
            PullRefreshLayoutImpl(mRefreshLayout),
            mRecyclerView,
            mAdapter
        )
        // Refresh reloads from the default page, and scrolling to the end loads the delegate's
        // current page.
        listDelegateContent?.setOnRecyclerDelegateActionListener(object : RecyclerDelegate.OnRecyclerDelegateActionListener {
            override fun beginHeaderRefreshing() {
                requestFistPage()
            }

            override fun beginLoadNextPage() {
                requestNextPage()
            }
        })
        // The presenter gets the same delegate so it can fill the list and update its states.
        mPresenter.listActionContent = listDelegateContent
    }

    private fun requestFistPage() {
        // Searches from the delegate's default page, so a refresh starts the list again from the
        // beginning.
        mPresenter.search(
            circleInfo.gid,
            listDelegateContent!!.defaultPage,
            listDelegateContent!!.mPageSize
        )
    }

    private fun requestNextPage() {
        // Uses mPage, the delegate's current page counter, instead of defaultPage; the size is the
        // same mPageSize.
        mPresenter.search(
            circleInfo.gid,
            listDelegateContent!!.mPage,
            listDelegateContent!!.mPageSize
        )
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_circle_inner_search_by_file
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("文件主题")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }
}
