/*
 * Lists the members of one circle that the user can ask, where the circle comes from the
 * serializable "circleInfo" extra. beforeViewAttach reads the circle before afterViewAttach builds
 * the toolbar, the adapter and the RecyclerDelegate, and then requests the first page.
 * Pull-to-refresh and load-more both call the presenter's getAskList, with either the first page
 * or the current page. Adapter callbacks open a member's timeline, edit a remark through a dialog,
 * or open the publish screen for a normal or private question. A successful publish result posts a
 * refresh event, is passed back to the caller, and closes this screen.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.pelvovel.repository.bean.AskB
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.pelvovel.universalib.standard.BaseB
import com.pelvovel.universalib.utils.EventBusPro
import com.pelvovel.universalib.view.widget.MultiplyStateView
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshPostListEventB
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.AskListPresenterImpl
import com.welmeto.app.ui.adapter.AskListAdapter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.dialog.ModifyRemarkDialog
import kotlinx.android.synthetic.main.activity_ask_list.*

/**
 *  AskList界面
 */
class AskListActivity : MVPBaseActivity<AskListActivity, AskListPresenterImpl>() {

    //列表代理
    private var listDelegate: RecyclerDelegate<BaseB, AskB>? = null

    //Adapter
    private lateinit var mAdapter: AskListAdapter

    //圈子信息
    private lateinit var circleInfo: CircleInfoB

    override fun getLayoutResID() = R.layout.activity_ask_list

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        // The cast throws if the extra is missing or has another type. It must run here because
        // initLIst and both page requests read the lateinit circleInfo.
        circleInfo = intent.getSerializableExtra("circleInfo") as CircleInfoB
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)

        initToolBar()
        // Must come before requestFistPage, which dereferences listDelegate with !! and would
        // throw if the delegate were still null.
        initLIst()
        requestFistPage()

        //生命周期监听器
        lifecycle.addObserver(mPresenter)
    }

    private fun initLIst() {
        // The adapter receives the circle's admin uid along with the whole circle object.
        mAdapter = AskListAdapter(context, circleInfo.groupAdminUid, circleInfo)

        //列表的初始化以及网络请求的代理
        //初始化列表代理 包括列表的多态控件,刷新控件,RecyclerView等的绑定
        listDelegate = RecyclerDelegate(
            context,
            mMultiStateView,
            PullRefreshLayoutImpl(mRefreshLayout),
            mRecyclerView,
            mAdapter
        )

        listDelegate?.setOnRecyclerDelegateActionListener(object :
            RecyclerDelegate.OnRecyclerDelegateActionListener {
            override fun beginHeaderRefreshing() {
                requestFistPage()
            }

            override fun beginLoadNextPage() {
                requestNextPage()
            }
        })

        //把列表代理传给presenter
        mPresenter?.transmitListDelegator(listDelegate!!)

        //设置适配器
        mRecyclerView.layoutManager = WrapContentLinearLayoutManger(context)
        mRecyclerView.adapter = mAdapter
        mAdapter.onAskActionListener = object : AskListAdapter.OnAskActionListener {
            override fun jumpToTimeLinePage(ask: AskB) {
                UIHelper.gotoPublishListOthersActivity(context, circleInfo.gid, ask.uid)
            }

            override fun modifyRemark(ask: AskB, position: Int) {
                // The cast assumes show returns the dialog itself. The lambda's position is the
                // one the dialog passes back, which hides the outer parameter. The remark is sent
                // to the presenter together with the circle gid.
                val dialog = ModifyRemarkDialog().transmitData(ask, position).show(context)
                (dialog as ModifyRemarkDialog).onInputListener = { remark, position ->
                    mPresenter?.modifyRemark(circleInfo.gid, remark, position)
                }
            }

            override fun ask(ask: AskB) {
                // getUserInfo()!! throws if no user is stored. Matching the current user's uid
                // blocks asking yourself and shows a failure toast instead.
                if (ask.uid == UserCenter.getUserInfo()!!.uid) {
                    showToastFail(getString(R.string.askl_list_no_ask_yourself))
                } else {
                    UIHelper.gotoPublishActivity(this@AskListActivity, circleInfo, ask.uid)
                }
            }

            override fun privacyAsk(ask: AskB) {
                if (ask.uid == UserCenter.getUserInfo()!!.uid) {
                    showToastFail(getString(R.string.askl_list_no_ask_yourself))
                } else {
                    // Same check as ask. The only difference is isPrivacyAsk = true for the
                    // publish screen.
                    UIHelper.gotoPublishActivity(this@AskListActivity, circleInfo, ask.uid, isPrivacyAsk = true)
                }
            }
        }
    }


    /**
     * 发布界面回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result from the publish screen is handled; any other result just goes to
        // super.
        if (requestCode == Const.INTENT_TO_PUBLISH && resultCode == Activity.RESULT_OK) {
            // The event tells post lists to refresh. The same result code and data are forwarded
            // to this screen's caller before it closes.
            EventBusPro.post(RefreshPostListEventB())
            setResult(resultCode, data)
            onBackPressed()
        }
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle(getString(R.string.ask_list))
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    /**
     * 刷新备注
     */
    fun refreshRemarkItem(remark: String, position: Int) {
        // The item is changed in place, then only that row is redrawn. The position must be a
        // valid index in the adapter.
        mAdapter.getItem(position).remark = remark
        mAdapter.refreshItem(position)
    }

    /**
     * 填充数据到适配器
     */
    fun loadAskList(list: List<AskB>) {
        mAdapter.setDataToAdapter(list)

        // The content state is set even when the list is empty.
        mMultiStateView.viewState = MultiplyStateView.VIEW_STATE_CONTENT
    }

    /**
     * 请求失败,显示错误界面
     */
    fun showErrorView() {
        // Only the state view changes; the adapter keeps any data it already holds.
        mMultiStateView.viewState = MultiplyStateView.VIEW_STATE_ERROR
    }

    /**
     * 请求第一页数据
     */
    fun requestFistPage() {
        // Starts from the delegate's defaultPage and uses the same page size as requestNextPage.
        mPresenter?.getAskList(circleInfo.gid, listDelegate!!.defaultPage, listDelegate!!.mPageSize)
    }

    /**
     * 请求下一页数据
     */
    fun requestNextPage() {
        // Uses the delegate's current mPage, so moving forward through pages depends on the
        // delegate updating it.
        mPresenter?.getAskList(circleInfo.gid, listDelegate!!.mPage, listDelegate!!.mPageSize)
    }
}
