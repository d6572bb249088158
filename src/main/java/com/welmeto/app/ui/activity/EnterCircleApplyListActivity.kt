/*
 * Shows a paged list of requests to join the circle whose id comes from the "gid" extra. A
 * RecyclerDelegate ties the multi-state view, the pull-refresh layout, the RecyclerView and the
 * adapter together. Its pull-to-refresh and load-more callbacks call requestFirstPage and
 * requestNextPage, and both of these call presenter.getAuditList. The same delegate is handed to
 * the presenter as its listAction. initList must run before any page request, because the request
 * methods dereference listDelegate with !!. Opening the screen also calls readAllAuditMsg.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.pelvovel.repository.bean.circle.CircleAuditListB
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.EnterCircleApplyListPresenter
import com.welmeto.app.ui.adapter.EnterCircleApplyListAdapter

/**
 * 入圈申请列表
 */
class EnterCircleApplyListActivity :
    MVPBaseActivity<EnterCircleApplyListActivity, EnterCircleApplyListPresenter>() {

    private var gid: Int = 0

    private var mAdapter: EnterCircleApplyListAdapter? = null
    private var listDelegate: RecyclerDelegate<Any, CircleAuditListB>? = null

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        gid = intent.getIntExtra("gid", 0)
        lifecycle.addObserver(mPresenter)
        initToolbar()
        initList()
        // The first load passes false for the loading animation. Later refreshes use the default
        // of true.
        requestFirstPage(false)
        mPresenter.readAllAuditMsg()
    }

    private fun initToolbar() {
        StatusBarCenter.setColor(currentActivity as Activity, R.color.white)
        ToolBarManager.with(currentActivity, contentView).setBackground(R.color.white)
            .setTitle("入圈申请").setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }


    private fun initList() {
        mAdapter =
            EnterCircleApplyListAdapter(this)
        listDelegate =
            RecyclerDelegate<Any, CircleAuditListB>(
                this,
                findViewById(R.id.mMultiStateView),
                PullRefreshLayoutImpl(findViewById(R.id.mRefreshLayout)),
                findViewById(R.id.mRecyclerView),
                mAdapter!!
            )
        listDelegate?.setOnRecyclerDelegateActionListener(object : RecyclerDelegate.OnRecyclerDelegateActionListener {
            override fun beginHeaderRefreshing() {
                requestFirstPage()
            }

            override fun beginLoadNextPage() {
                requestNextPage()
            }

        })
        // The presenter receives this same delegate object, typed as
        // UniversalListAction<CircleAuditListB>.
        mPresenter.listAction = listDelegate as UniversalListAction<CircleAuditListB>
    }

    /**
     * 请求第一页数据
     */
    fun requestFirstPage(needLoadingAnim: Boolean = true) {
        // The first page always uses the delegate's defaultPage, whatever page was loaded last.
        mPresenter.getAuditList(gid, listDelegate!!.defaultPage, listDelegate!!.mPageSize, needLoadingAnim)
    }

    /**
     * 请求下一页
     */
    fun requestNextPage() {
        // The next page uses the delegate's current mPage value.
        mPresenter.getAuditList(gid, listDelegate!!.mPage, listDelegate!!.mPageSize)
    }

    override fun getLayoutResID() = R.layout.activity_enter_circle_apply_list

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_OK from any started screen reloads the list from its first page with the
        // loading animation. Other result codes leave the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            requestFirstPage()
        }
    }
}
