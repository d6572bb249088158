/*
 * Shows the notification center as a paged list fetched through NotificationCenterPresenter. A
 * RecyclerDelegate holds the paging values and drives pull refresh and the multi-state view. The
 * first load skips the loading animation, while pull-to-refresh reloads from the delegate's
 * default page with the animation on. Reaching the end of the list asks for the page held in the
 * delegate. The presenter gets the delegate as a UniversalListAction to send results back.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.os.Bundle

import com.pelvovel.repository.bean.message.NotificationCenterListB
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.list.decoration.GridSpacingVerticalItemDecoration
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.NotificationCenterPresenter
import com.welmeto.app.ui.adapter.NotificationCenterAdapter
import kotlinx.android.synthetic.main.activity_notification_center.*

class NotificationCenterActivity :
    MVPBaseActivity<NotificationCenterActivity, NotificationCenterPresenter>() {
    private var listDelegate: RecyclerDelegate<Any, NotificationCenterListB>? = null
    private var mAdapter: NotificationCenterAdapter? = null
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolbar()
        initList()
        requestFirstPage(false)
    }

    override fun getLayoutResID() = R.layout.activity_notification_center

    private fun initToolbar() {
        StatusBarCenter.setColor(currentActivity as Activity,R.color.colorBackground)
        ToolBarManager.with(currentActivity, contentView)
            .setBackground(R.color.colorBackground)
            .setTitle("通知助手")
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private fun initList() {
        mAdapter = NotificationCenterAdapter(this)
        listDelegate = RecyclerDelegate(
            context = this,
            multiStateView = mMultiStateView,
            refreshLayout = PullRefreshLayoutImpl(mRefreshLayout),
            recyclerView = mRecyclerView,
            adapter = mAdapter!!
        )
        // One column with a 1 dp spacing, converted to pixels for the device.
        mRecyclerView.addItemDecoration(
            GridSpacingVerticalItemDecoration(
                1, dip2px(
                    this, 1F
                ), false
            )
        )
        listDelegate?.setOnRecyclerDelegateActionListener(object :
            RecyclerDelegate.OnRecyclerDelegateActionListener {
            override fun beginHeaderRefreshing() {
                requestFirstPage()
            }

            override fun beginLoadNextPage() {
                requestNextPage()
            }

        })
        (mPresenter as NotificationCenterPresenter).listAction = listDelegate as UniversalListAction<NotificationCenterListB>
        lifecycle.addObserver(mPresenter)


    }

    // Defaults to true so that pull refresh shows the animation; the first call in afterViewAttach
    // passes false.
    fun requestFirstPage(needLoadingAnim: Boolean = true) {
        // Inside apply, defaultPage and mPageSize resolve to the delegate's members, so page
        // numbers come from the delegate, not this activity.
        listDelegate!!.apply {
            mPresenter.getNotificationList(
                defaultPage, mPageSize, needLoadingAnim = needLoadingAnim
            )
        }

    }

    fun requestNextPage() {
        listDelegate!!.apply {
            // Requests the page in the delegate's mPage, a counter this activity never changes
            // itself.
            mPresenter.getNotificationList(mPage, mPageSize)
        }
    }


}
