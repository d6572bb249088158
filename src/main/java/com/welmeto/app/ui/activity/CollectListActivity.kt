/*
 * Shows the user's collected posts as a paged list with pull-to-refresh and load-more. A
 * RecyclerDelegate wraps the multi-state view, refresh layout, recycler view and
 * HomeMomentsAdapter, and the presenter gets that delegate as its list action. beforeViewAttach
 * creates the download delegate and registers it with the lifecycle. afterViewAttach then builds
 * the toolbar and list and requests the default page. A tapped item opens one of three detail
 * screens depending on its flags, and deleteItem switches to the empty view once the last row is
 * gone.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle

import androidx.lifecycle.LifecycleObserver

import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.universalib.interfaces.DownLoadFileAction
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.interfaces.ChangeFontSizeInterface
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.origin.view.download.DownLoadDelegate
import com.welmeto.app.ui.activity.presenter.CollectListPresenterImpl
import com.welmeto.app.ui.adapter.HomeMomentsAdapter
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.activity_collect_list.*

class CollectListActivity : MVPBaseActivity<CollectListActivity, CollectListPresenterImpl>(), ChangeFontSizeInterface {

    private var listDelegate: RecyclerDelegate<Any, PostItemB>? = null
    private lateinit var mAdapter: HomeMomentsAdapter

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        downloader = DownLoadDelegate(this)
        lifecycle.addObserver(downloader as LifecycleObserver)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolbar()
        initList()
        // initList must run first: listDelegate stays null until then, and the !! would throw.
        mPresenter.getCollectList(listDelegate!!.getDefaultPage(), listDelegate!!.mPageSize)
    }


    // Assigned in beforeViewAttach, which runs before afterViewAttach; reading this lateinit field
    // any earlier would throw.
    private lateinit var downloader: DownLoadFileAction
    private fun initList() {
        mAdapter = HomeMomentsAdapter(getContext())

        // The product flag is checked first, so an item with both isProduct and isLongText equal
        // to 1 opens the shop article screen. Items with neither flag fall through to post detail.
        mAdapter.setOnItemClick { item, _ ->
            if (item.isProduct == 1) {
                UIHelper.gotoShopArticleActivity(this@CollectListActivity, item.gid, item.cid)
                return@setOnItemClick
            }


            if (item.isLongText == 1) {
                UIHelper.gotoArticleDetailActivity(this@CollectListActivity, item.gid, item.cid, true)
                return@setOnItemClick
            }
            UIHelper.gotoPostDetailActivity(getContext(), item.gid, item.cid, 0, false, true)
        }


        listDelegate = RecyclerDelegate<Any, PostItemB>(getContext(),
                mMultiStateView, PullRefreshLayoutImpl(mRefreshLayout), mRecyclerView, mAdapter)
                .apply {
                    setOnRecyclerDelegateActionListener(
                            object : RecyclerDelegate.OnRecyclerDelegateActionListener {
                                override fun beginLoadNextPage() {
                                    // Load-more passes the delegate's current mPage, while refresh
                                    // below always passes getDefaultPage, so only refresh restarts
                                    // paging.
                                    mPresenter.getCollectList(listDelegate!!.mPage, listDelegate!!.mPageSize)
                                }

                                override fun beginHeaderRefreshing() {
                                    mPresenter.getCollectList(listDelegate!!.getDefaultPage(), listDelegate!!.mPageSize)
                                }
                            })
                }

        // The cast assumes RecyclerDelegate implements UniversalListAction; if it does not, Kotlin
        // throws ClassCastException here.
        mPresenter.listAction = listDelegate as UniversalListAction<PostItemB>

        // The presenter is added as a lifecycle observer only after its listAction is set.
        lifecycle.addObserver(mPresenter)
    }

    private fun initToolbar() {
        StatusBarCenter.setColor(getCurrentActivity(), R.color.white)
        // The double-click handler uses a safe call, so it does nothing while listDelegate is
        // null.
        ToolBarManager
                .with(getCurrentActivity(), getContentView())
                .setBackground(R.color.white)
                .setTitle("我的收藏")
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
                .setOnDoubleClickListener { listDelegate?.moveToTop() }
    }

    fun deleteItem(position: Int) {
        mAdapter.removeItem(position)

        // The size is checked after removal. For example, deleting the only remaining item leaves
        // size 0, so the footer is hidden and the empty view is shown.
        if (mAdapter.dataList.size == 0) {
            listDelegate?.showHideFooter()
            listDelegate?.showEmptyView()
        }
    }

    override fun onFontSizeChange(currentFontSize: Int) {
        // Rebinds every row so text picks up the new font size; the data stays the same.
        mAdapter.refreshAllItem()
    }


    override fun getLayoutResID(): Int {
        return R.layout.activity_collect_list
    }
}
