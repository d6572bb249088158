/*
 * Shows a paged, pull-to-refresh list of recommended classes and opens a class detail screen when
 * a row is tapped. RecyclerDelegate combines the multi-state view, the refresh layout, the
 * RecyclerView and the adapter. Its header-refresh callback reloads the first page and its
 * load-more callback requests the next page. The presenter is registered as a lifecycle observer
 * and is handed the same delegate, so it can deliver results into the list. initList has to run
 * before any page request, because the request methods dereference listDelegate with !!.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import com.pelvovel.repository.bean.discover.ClassListItemB
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.list.decoration.CustomItemDecoration
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.RecommendClassPresenter
import com.welmeto.app.ui.adapter.RecommendClassListAdapter
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.activity_recommend_class.*

class RecommendClassActivity : MVPBaseActivity<RecommendClassActivity, RecommendClassPresenter>() {
    // Both stay null until initList assigns them in afterViewAttach.
    private var mAdapter: RecommendClassListAdapter? = null
    private var listDelegate: RecyclerDelegate<Any, ClassListItemB>? = null

    override fun getLayoutResID(): Int {
        return R.layout.activity_recommend_class
    }

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        // The presenter is added as a lifecycle observer before the views are attached.
        lifecycle.addObserver(mPresenter);
    }

    // The order matters here: requestFirstPage reads listDelegate, which initList creates, so
    // reversing these calls would throw a NullPointerException.
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        initList()
        requestFirstPage()
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(this, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
                .setTitle("推荐专栏").setBackground(R.color.white)
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }


    private fun initList() {
        mAdapter = RecommendClassListAdapter(this)
        mRecyclerView.layoutManager = WrapContentLinearLayoutManger(this)
        mRecyclerView.adapter = mAdapter
        // The divider is inset 15dp on each side, converted to pixels through dip2px.
        mRecyclerView.addItemDecoration(CustomItemDecoration(this, 1, 0.5f, false, true).apply {
            paddingLeft = dip2px(15f)
            paddingRight = dip2px(15f)
        })
        // A tapped row opens the class detail screen for that item's bookId; the position argument
        // is not used.
        mAdapter?.setOnItemClick { item: ClassListItemB, position: Int ->
            UIHelper.gotoClassDetailActivity(this,item.bookId)
        }
        // mAdapter was assigned a few lines above, so !! does not fail here.
        listDelegate = RecyclerDelegate(this, mMultiStateView, PullRefreshLayoutImpl(mRefreshLayout), mRecyclerView, mAdapter!!)
        listDelegate!!.setOnRecyclerDelegateActionListener(object : RecyclerDelegate.OnRecyclerDelegateActionListener {
            override fun beginHeaderRefreshing() {
                requestFirstPage()
            }

            override fun beginLoadNextPage() {
                requestNextPage()
            }
        })
        // The presenter keeps this delegate so that it can push loaded pages and state changes
        // into the list.
        mPresenter.transmitListDelegator(listDelegate!!)
    }

    fun requestFirstPage() {
        // A refresh always starts from the delegate's defaultPage, whatever page is currently
        // loaded.
        mPresenter.getRecommendClassList(listDelegate!!.defaultPage, listDelegate!!.mPageSize)
    }

    fun requestNextPage() {
        // Loading more uses the delegate's current mPage with the same page size.
        mPresenter.getRecommendClassList(listDelegate!!.mPage, listDelegate!!.mPageSize)
    }
}
