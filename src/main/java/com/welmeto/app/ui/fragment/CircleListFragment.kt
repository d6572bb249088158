/*
 * Shows the user's circles in one RecyclerView that switches between a two-column grid and a
 * single-column list, backed by two adapters that are always given the same data so either one can
 * be swapped in. The presenter loads data and calls back into public methods here, and every load,
 * badge update, removal and clear is applied to both adapters so that positions stay aligned. The
 * chosen layout is saved in shared preferences (0 for grid, 1 for list). EventBus events either
 * reload the list or remove the item that was last tapped.
 */
package com.welmeto.app.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.SimpleItemAnimator
import com.pelvovel.repository.bean.ad.CircleListNoticeB
import com.pelvovel.repository.bean.circle.CircleCreateValidateB
import com.pelvovel.repository.bean.circle.CircleItemB
import com.pelvovel.repository.bean.circle.CircleNotificationB
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.decoration.GridItemDecoration
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentGridLayoutManager
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.pelvovel.universalib.utils.StatusBarUtils
import com.welmeto.app.R
import com.welmeto.app.backend.event.CreateCircleSuccessEventB
import com.welmeto.app.backend.event.RefreshCircleListEvent
import com.welmeto.app.backend.event.RemoveCircleItemEventB
import com.welmeto.app.origin.center.SharePreferenceCenter
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.list.refresh.RefreshLayout
import com.welmeto.app.origin.view.MVPEventFragment
import com.welmeto.app.ui.activity.CircleDetailActivity
import com.welmeto.app.ui.adapter.CircleGridAdapter
import com.welmeto.app.ui.adapter.CircleListAdapter
import com.welmeto.app.ui.fragment.presenter.CircleListPresenterImp
import com.welmeto.app.utils.CircleListDragItemHelper
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.utils.WebStatics
import kotlinx.android.synthetic.main.fragment_circle.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CircleListFragment : MVPEventFragment<CircleListFragment, CircleListPresenterImp>() {
    override fun getLayoutResID(): Int = R.layout.fragment_circle

    private lateinit var caseListAdapter: CircleListAdapter

    private lateinit var caseGridAdapter: CircleGridAdapter

    private lateinit var gridDecoration: GridItemDecoration

    /**
     * Tracks which adapter is attached; changeListType flips the layout based on this flag.
     */
    private var isGridForm = true

    private lateinit var mPullLayout: RefreshLayout

    /**
     * Index of the last tapped item; it is -1 until a tap happens. onActivityResult and removeItem
     * rely on it to know which row to drop.
     */
    var mPosition = -1

    /**
     * The adapters and decoration must exist before the view is attached, because initList and the
     * show methods use them at once. The decoration uses 2 spans with 16dp spacing in both
     * directions.
     */
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        lifecycle.addObserver(mPresenter)
        caseListAdapter = CircleListAdapter(context)
        caseGridAdapter = CircleGridAdapter(context)

        gridDecoration =
            GridItemDecoration(2, context.dip2px(16f), context.dip2px(16f), true)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {

        initPullFreshLayout()

        initList()

        fl_search.setOnClickListener {
            UIHelper.gotoCircleSearchActivity(context)
        }

        mPresenter.getCircleList()
    }

    /**
     * Returns the new style: when the grid is active it switches to the list and returns 1;
     * otherwise it switches to the grid and returns 2.
     */
    fun changeListType(): Int {
        if (isGridForm) {
            showListform()
        } else {
            showGridForm()
        }
        return if (isGridForm) 2 else 1
    }

    private fun initPullFreshLayout() {
        // A pull-down reloads through the presenter; the presenter later stops the spinner with
        // endRefresh.
        mPullLayout = PullRefreshLayoutImpl(mRefreshLayout).apply {
            onHeaderRefreshListener = {
                mPresenter.getCircleList()
            }
        }
    }

    private fun initList() {

        val dragItemHelper =
            CircleListDragItemHelper(caseListAdapter, caseGridAdapter).apply {
                // The new order is read only from the grid adapter's dataList, so the full gid
                // sequence sent to the presenter reflects whatever order the drag helper left
                // there.
                onDragFinishListener = {
                    val gids = arrayListOf<Int>()
                    caseGridAdapter.dataList.forEach {
                        gids.add(it.gid)
                    }
                    mPresenter.updateCircleSort(gids)
                }
                scrollView = nested_scroll_view
            }

        ItemTouchHelper(dragItemHelper).attachToRecyclerView(mRecyclerView)

        // Change animations are turned off so that refreshItem and refreshAllItem redraw badges in
        // place without a fade.
        mRecyclerView.itemAnimator = DefaultItemAnimator()
        (mRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        (mRecyclerView.itemAnimator as SimpleItemAnimator).changeDuration = 0

        // This linear manager is set first, then replaced straight away by showGridForm or
        // showListform according to the saved style.
        mRecyclerView.layoutManager = WrapContentLinearLayoutManger(context)

        // Style 0 selects the grid, and any other value selects the list; each show method also
        // writes its value back.
        if (SharePreferenceCenter.getAppShare().circleShowStyle == 0) showGridForm()
        else showListform()

        with(caseListAdapter) {
            // The presenter gets the position directly, and mPosition is set only after navigation
            // starts, ready for a later removal.
            setOnItemClick { it, position ->
                jumpToCircleDetail(it, position)
                mPosition = position
            }

            onFooterItemClick = {
                mPresenter.validateCreatePermission()
            }
        }

        with(caseGridAdapter) {
            setOnItemClick { it, position ->
                jumpToCircleDetail(it, position)
                mPosition = position
            }
            onFooterItemClick = {
                mPresenter.validateCreatePermission()
            }
        }

    }

    /**
     * Three outcomes: userRole -1 opens the join screen; verifyStatus 9 or -1 opens the detail
     * screen and marks its notifications read; any other status shows a toast.
     */
    private fun jumpToCircleDetail(it: CircleItemB, position: Int) {
        if (it.userRole == -1) {
            UIHelper.gotoJoinCircleActivity(context, it.gid)
        } else {
            when (it.verifyStatus) {
                9, -1 -> {
                    UIHelper.gotoCircleDetailActivity(
                        context,
                        it.gid,
                        CircleDetailActivity.IntoType.NORMAL,
                        false
                    )
                    mPresenter.readCircleNotification(it.gid, position)
                }
                else -> toast(context, "圈子审核中，请耐心等待")
            }
        }
    }

    /**
     * Any RESULT_OK, whatever the requestCode, removes the row at mPosition from both adapters.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            caseGridAdapter.removeItem(mPosition)
            caseListAdapter.removeItem(mPosition)
        }
    }

    private fun showListform() {
        // When the RecyclerView is null this block is skipped, but the preference and the flag are
        // still updated.
        mRecyclerView?.run {
            layoutManager = WrapContentLinearLayoutManger(this@CircleListFragment.context)
            // The grid spacing is removed so it does not pad list rows; showGridForm adds it back.
            removeItemDecoration(gridDecoration)
            adapter = caseListAdapter
        }
        SharePreferenceCenter.saveShareStuff { it.circleShowStyle = 1 }
        isGridForm = false
    }

    private fun showGridForm() {
        mRecyclerView?.run {
            layoutManager = WrapContentGridLayoutManager(this@CircleListFragment.context, 2)
            addItemDecoration(gridDecoration)
            adapter = caseGridAdapter
        }
        SharePreferenceCenter.saveShareStuff { it.circleShowStyle = 0 }
        isGridForm = true
    }

    /**
     * Each time the fragment is shown, it restyles the status bar and asks the presenter for fresh
     * message counts.
     */
    override fun onShow() {
        StatusBarCenter.transparent(currentActivity)
        StatusBarUtils.StatusBarLightMode(activity)
        mPresenter.getCircleMessage()
    }

    fun beginRefresh() {
        mPullLayout.beginRefreshAnimation()
    }

    fun endRefresh() {
        mPullLayout.endRefreshAnimation()
    }

    /**
     * The counts are applied only when both adapters hold items. The new map replaces the old one
     * and is keyed by the gid as a string, so an entry with gid 12 and cnt 3 becomes "12" -> 3.
     */
    fun refreshCircleNotification(notificationList: ArrayList<CircleNotificationB>) {
        if (caseGridAdapter.dataList.size > 0) {
            if (caseListAdapter.dataList.size > 0) {
                val map = hashMapOf<String, Int>()
                for (item in notificationList) {
                    map[item.gid.toString()] = item.cnt
                }
                caseGridAdapter.notificationMap = map
                caseListAdapter.notificationMap = map
                caseGridAdapter.refreshAllItem()
                caseListAdapter.refreshAllItem()
            }
        }
    }

    /**
     * Clears the badge for one gid and redraws the same position in both adapters, which assumes
     * both lists hold that circle at the same index.
     */
    fun refreshNotificationStatus(gid: Int, position: Int) {
        caseGridAdapter.notificationMap.remove(gid.toString())
        caseListAdapter.notificationMap.remove(gid.toString())

        caseGridAdapter.refreshItem(position)
        caseListAdapter.refreshItem(position)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshLIst(event: RefreshCircleListEvent) {
        mPresenter.getCircleList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun removeItem(event: RemoveCircleItemEventB) {
        caseGridAdapter.removeItem(mPosition)
        caseListAdapter.removeItem(mPosition)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun createCircleSuccess(event: CreateCircleSuccessEventB) {
        mPresenter.getCircleList()
    }

    /**
     * The same list goes to both adapters so that positions match across the grid and list views.
     */
    fun loadCircleList(dataList: List<CircleItemB>) {
        caseGridAdapter.setDataToAdapter(dataList)
        caseListAdapter.setDataToAdapter(dataList)
    }

    /**
     * A value of 1 shows the pending-review entry and makes it open the waiting list; any other
     * value hides it.
     */
    fun initWaitAuditCircle(haveWaitAuditCircle: Int) {
        if (haveWaitAuditCircle == 1) {
            ll_wait_audit_circle?.setOnClickListener {
                UIHelper.gotoWaitAuditCircleActivity(context)
            }
            ll_wait_audit_circle?.visible()
        } else {
            ll_wait_audit_circle?.gone()
        }
    }

    /**
     * Both adapters are emptied and told to redraw, so whichever one is attached shows no rows.
     */
    fun clearCircleList() {
        caseGridAdapter.clearDataList()
        caseGridAdapter.notifyDataSetChanged()
        caseListAdapter.clearDataList()
        caseListAdapter.notifyDataSetChanged()
    }

    /**
     * Status "0" shows statusName as a failure toast, and "2" opens the create intro, with
     * needMaterial "1" passed as true. Any other status does nothing.
     */
    fun loadCircleValidate(result: CircleCreateValidateB) {
        when (result.status) {
            "0" -> showToastFail(result.statusName)
            "2" -> {
                UIHelper.gotoCreateCircleIntroActivity(context, result.needMaterial == "1")
            }
        }
    }

    /**
     * Sets the notice title, makes a tap open the notice page built from result.id, and then makes
     * the bar visible.
     */
    fun showCircleListNotice(result: CircleListNoticeB) {
        tv_notice_text?.text = result.title

        ll_notice?.setOnClickListener {
            UIHelper.gotoWebViewActivity(
                context,
                WebStatics.getNotice(result.id), "公告", false
            )
        }
        ll_notice?.visible()
    }

    fun hideCircleListNotice() {
        ll_notice.gone()
    }

    /**
     * Takes no arguments; all setup happens in the lifecycle callbacks.
     */
    companion object {
        fun newInstance(): CircleListFragment = CircleListFragment()
    }
}
