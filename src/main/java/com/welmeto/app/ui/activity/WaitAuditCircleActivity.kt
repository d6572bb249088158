/*
 * Lists circles waiting for approval in a RecyclerView with pull-to-refresh. afterViewAttach sets
 * up the toolbar, then initList creates the adapter and refresh wrapper, and only then fetches,
 * because the fetch writes into the lateinit adapter. Each fetch, on start or on a header pull,
 * requests once with arguments 0 and 100 and replaces the adapter data. The spinner is turned on
 * before the request and off in onFinish.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.circle.WaitAuditCircleItemB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.list.refresh.RefreshLayout
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.ui.adapter.WaitAuditCircleAdapter

import kotlinx.android.synthetic.main.activity_wait_audit_circle.*

class WaitAuditCircleActivity : BaseViewActivity() {

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        initList()
        getWaitAuditCircleList()
    }

    private fun initToolBar(){
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, getContentView())
            .setTitle("待审批的圈子")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    // Both are assigned in initList, and touching them before that throws because they are
    // lateinit.
    private lateinit var mPullLayout : RefreshLayout
    private lateinit var mAdapter : WaitAuditCircleAdapter

    private fun initList(){
        mAdapter = WaitAuditCircleAdapter(this)
        mRecyclerView.adapter = mAdapter
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mPullLayout = PullRefreshLayoutImpl(mRefreshLayout)
        // A header pull repeats the same single request, and no further pages are loaded.
        mPullLayout.onHeaderRefreshListener = {
            getWaitAuditCircleList()
        }
    }

    private fun getWaitAuditCircleList(){
        // Turned on directly so the spinner also shows for the first load, not only for pulls.
        mRefreshLayout.setRefreshing(true)
        RepositoryFactory
            .remote()
            .circle()
            .getWaitAuditCircleList(0, 100)
            .subscribe(object : OnRequestObserver<PageB<WaitAuditCircleItemB>>(){
                override fun onSucceed(result: PageB<WaitAuditCircleItemB>?): Boolean {
                    // The whole list is replaced, and a null result or list is passed to the
                    // adapter as is.
                    mAdapter.setDataToAdapter(result?.list)
                    return true
                }

                override fun onFinish() {
                    super.onFinish()
                    // Hides the spinner that getWaitAuditCircleList turned on, after the base
                    // onFinish runs.
                    mRefreshLayout.setRefreshing(false)
                }
            })
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_wait_audit_circle
    }

}
