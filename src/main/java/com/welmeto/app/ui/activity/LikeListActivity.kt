/*
 * Shows a paged, pull-to-refresh list of CircleMemberB items for the gid and cid passed in the
 * launching intent. Both ids are read in beforeViewAttach, where the presenter is also registered
 * as a lifecycle observer. afterViewAttach then styles the toolbar, builds a RecyclerDelegate over
 * the multi-state view, refresh layout and recycler, hands that delegate to the presenter and
 * requests the first page. Later pulls and load-more events call back into the two request
 * methods, which read their paging values from the delegate.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle

import com.pelvovel.repository.bean.CircleMemberB
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.LikeListPresenterImpl
import com.welmeto.app.ui.adapter.LikeListAdapter

class LikeListActivity : MVPBaseActivity<LikeListActivity, LikeListPresenterImpl>(){

    override fun getLayoutResID(): Int = R.layout.activity_like_list

    /**
     * Stays -1 when the intent has no "gid" extra (cid likewise) and is passed to the presenter
     * unchanged.
     */
    private var gid: Int = -1

    private var cid: Int = -1

    private var listDelegate:RecyclerDelegate<BaseB, CircleMemberB>?=null

    private lateinit var mAdapter: LikeListAdapter

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        // Read here so both ids are set before afterViewAttach sends the first request.
        gid = intent.getIntExtra("gid",-1)
        cid = intent.getIntExtra("cid",-1)
        lifecycle.addObserver(mPresenter)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
        // Must run before requestFistPage: both request methods dereference listDelegate with !!,
        // which throws while it is still null.
        initList()
        requestFistPage()
    }

    private fun initList() {
        mAdapter = LikeListAdapter(context)
        listDelegate = RecyclerDelegate(context,findViewById(R.id.mMultiStateView),PullRefreshLayoutImpl(findViewById(R.id.mRefreshLayout)),findViewById(R.id.mRecyclerView)
            ,mAdapter)
        listDelegate?.setOnRecyclerDelegateActionListener(object :RecyclerDelegate.OnRecyclerDelegateActionListener{
            override fun beginHeaderRefreshing() {
                requestFistPage()
            }

            override fun beginLoadNextPage() {
                requestNextPage()
            }

        })
        // The presenter gets the same delegate whose listener drives the refresh and next-page
        // requests.
        mPresenter.transmitListDelegator(listDelegate!!)
    }

    fun requestFistPage(){
        // A header refresh always asks for defaultPage; requestNextPage asks for mPage, the page
        // value the delegate currently holds.
        mPresenter.getLikeList(gid,cid,listDelegate!!.defaultPage,listDelegate!!.mPageSize)
    }

    fun requestNextPage(){
        mPresenter.getLikeList(gid,cid,listDelegate!!.mPage,listDelegate!!.mPageSize)
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(this, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle(getString(R.string.like_list))
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }
}
