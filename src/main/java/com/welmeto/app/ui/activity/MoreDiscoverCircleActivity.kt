/*
 * Shows recommended circles in a pull-to-refresh list. RecyclerDelegate links the multi-state
 * view, refresh layout, recycler and DiscoverCircleAdapter, and it is handed to the presenter as
 * listAction, so loaded pages flow through it. On start the first page loads without the loading
 * animation, and pull-down reloads it with the animation. Loading the next page does nothing. Taps
 * open circle detail or the join screen depending on the item's role and expiry. As an event
 * subscriber, the activity patches matching items in place when a RefreshCircleListEvent reports a
 * join.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import com.pelvovel.repository.bean.discover.DiscoverCircleB
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.list.decoration.GridSpacingVerticalItemDecoration
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshCircleListEvent
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPEventActivity
import com.welmeto.app.ui.activity.presenter.MoreDiscoverCirclePresenterImpl
import com.welmeto.app.ui.adapter.DiscoverCircleAdapter
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.activity_more_discover_circle.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

public class MoreDiscoverCircleActivity: MVPEventActivity<MoreDiscoverCircleActivity, MoreDiscoverCirclePresenterImpl>() {

    override fun getLayoutResID(): Int {
        return R.layout.activity_more_discover_circle
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)

        initToolbar()
        // initList must run before requestFirstPage, because the request reads listDelegate with
        // !! and the presenter reports through listAction.
        initList()
        requestFirstPage(false)
    }

    private fun initToolbar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity,contentView)
            .setBackground(R.color.white)
            .setTitle("推荐圈子")
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private var listDelegate: RecyclerDelegate<Any?, DiscoverCircleB>? = null

    private var mAdapter: DiscoverCircleAdapter? = null
    private fun initList() {
        mAdapter = DiscoverCircleAdapter(this)
        listDelegate =
            RecyclerDelegate(
                this,
                mMultiStateView,
                PullRefreshLayoutImpl(mRefreshLayout),
                mRecyclerView,
                mAdapter!!
            )


        mRecyclerView.addItemDecoration(
            GridSpacingVerticalItemDecoration(1,dip2px(1f),false)
        )

        mAdapter!!.setOnItemClick { item, _ ->
            jumpToCircleDetail(item)
        }
        listDelegate?.setOnRecyclerDelegateActionListener(object : RecyclerDelegate.OnRecyclerDelegateActionListener {
            public override fun beginHeaderRefreshing() {
                requestFirstPage()
            }

            // Left empty, so scrolling to the end requests nothing more and only the first page is
            // shown.
            public override fun beginLoadNextPage() {

            }
        })
        // Must be assigned before any getList call, or the presenter would have no list to deliver
        // results to.
        mPresenter.listAction = listDelegate
        // Registers the presenter to observe this activity's lifecycle.
        lifecycle.addObserver(mPresenter)
    }
    private fun jumpToCircleDetail(it:DiscoverCircleB){
        // For example, userRole 1 with isExpire 0 opens detail. userRole -1, or isExpire 3 with
        // any role, opens the join screen instead.
        if (it.userRole!=-1&&it.isExpire!=3){
            UIHelper.gotoCircleDetailActivity(this, it.gid, CircleDetailActivity.IntoType.NORMAL)
        }else{
            UIHelper.gotoJoinCircleActivity(this,it.gid)
        }
    }


    fun requestFirstPage(needLoadingAnim: Boolean = true) {
        // The page is always the delegate's defaultPage, so both the initial load and pull-down
        // fetch the first page.
        mPresenter.getList(listDelegate!!.defaultPage, needLoadingAnim)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshLIst(event: RefreshCircleListEvent) {
        // Events without joinToCircle are ignored here.
        if (event.joinToCircle){
            mAdapter?.dataList?.forEach {
                if (it.gid==event.gid){
                    // After this patch, jumpToCircleDetail sends the next tap on that circle to
                    // the detail screen. The adapter is not notified here, so the row's display
                    // changes only when it is rebound.
                    it.userRole=1
                    it.isExpire=0
                }
            }
        }
    }

}
