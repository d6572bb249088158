/*
 * Shows a paged list of a circle's members, either the blacklist or the members who have not
 * renewed, chosen by an intent boolean. The circle info and the flag are read from the intent
 * before the view attaches. After attaching, the activity builds the adapter and a
 * RecyclerDelegate, hands the delegate to the presenter, and requests the first page.
 * Pull-to-refresh, load-more and a successful return from the kick-out screen all call
 * getMemberList. A row's "more" button opens MemberOperationDialog, and the chosen action goes to
 * the presenter together with that row's position.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.pelvovel.repository.bean.CircleMemberB
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.MemberBlockPresenter
import com.welmeto.app.ui.adapter.CircleMemberAdapter
import com.welmeto.app.ui.adapter.MemberBlockAdapter
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.dialog.MemberOperationDialog
import com.welmeto.app.view.dialog.MemberOperationDialog.MEMBER_ACTION

import kotlin.Pair

/**
 * 成员列表
 */
class MemberBlockActivity : MVPBaseActivity<MemberBlockActivity, MemberBlockPresenter>() {

    /**
     * 当前圈子信息
     */
    private lateinit var circleInfo: CircleInfoB
    private lateinit var mAdapter: CircleMemberAdapter
    private var listDelegate: RecyclerDelegate<Pair<Int, Int>, CircleMemberB>? = null

    /**
     * True selects the non-renewed list, and false the blacklist.
     */
    private var isUnrenewalList = false // 是否是 未续费成员，默认是黑名单成员

    override fun getLayoutResID(): Int {
        return R.layout.activity_circle_member_block
    }

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        // The cast fails if the "circleInfo" extra is missing, because the list setup and every
        // request need it.
        circleInfo = intent.getSerializableExtra("circleInfo") as CircleInfoB
        isUnrenewalList = intent.getBooleanExtra("isUnrenewalList", false)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        // This is set before requestFistPage, so the presenter has the flag before its first
        // getMemberList call.
        mPresenter.isUnrenewalList = isUnrenewalList
        initToolBar()
        initList()
        requestFistPage()
    }

    private fun initToolBar(){
        StatusBarCenter.setColor(this, R.color.white)
        ToolBarManager
            .with(currentActivity, contentView)
            .setTitle(if (intent.getBooleanExtra("isUnrenewalList", false)) "未续费成员" else "黑名单成员")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private fun initList() {
        // For example, isUnrenewalList true gives Type.UNRENEWAL, and false gives Type.BLOCK.
        this.mAdapter = MemberBlockAdapter(context, circleInfo, if (isUnrenewalList) CircleMemberAdapter.Type.UNRENEWAL else CircleMemberAdapter.Type.BLOCK)
        // The adapter position is passed through to the presenter, so a result can update that row
        // through refreshItem.
        mAdapter.onMoreClickListener = { item, position ->
            val dialog = MemberOperationDialog()
                .transmitCircleInfo(circleInfo)
                .transmitPostItem(item)
                .show(this) as MemberOperationDialog
            dialog.onActionListener = { action, member ->
                dialog.dismiss()
                when(action){
                    MEMBER_ACTION.ADD_MGT -> mPresenter.addMgt(circleInfo, member, position)
                    MEMBER_ACTION.CANCEL_MGT -> mPresenter.cancelMgt(circleInfo, member, position)
                    MEMBER_ACTION.ADD_GUEST -> mPresenter.addGuest(circleInfo, member, position)
                    MEMBER_ACTION.CANCEL_GUEST -> mPresenter.cancelGuest(circleInfo, member, position)
                    MEMBER_ACTION.ADD_BLOCK -> mPresenter.addBlock(circleInfo, member, position)
                    MEMBER_ACTION.CANCEL_BLOCK -> mPresenter.cancelBlock(circleInfo, member, position)
                    // Kick-out opens another screen, and the list is reloaded in onActivityResult.
                    MEMBER_ACTION.KICK_OUT -> UIHelper.gotoKickOutActivity(this, circleInfo, member)
                    else -> {}
                }
            }
        }
        listDelegate = RecyclerDelegate(
            context,
            findViewById(R.id.mMultiStateView),
            PullRefreshLayoutImpl(findViewById(R.id.mRefreshLayout)),
            findViewById(R.id.mRecyclerView),
            mAdapter
        )
        // The header refresh restarts at the default page, and load-more continues from the
        // delegate's current page.
        listDelegate?.setOnRecyclerDelegateActionListener(object : RecyclerDelegate.OnRecyclerDelegateActionListener{
            override fun beginHeaderRefreshing() {
                requestFistPage()
            }

            override fun beginLoadNextPage() {
                requestNextPage()
            }
        })
        // The delegate is built just above, so the non-null assertion holds when requestFistPage
        // runs afterwards.
        mPresenter.transmitListDelegator(listDelegate!!)
    }

    fun requestFistPage(){
        // This uses the delegate's defaultPage, so the list restarts from the first page.
        mPresenter.getMemberList(circleInfo.gid, listDelegate!!.defaultPage, listDelegate!!.mPageSize, 4)
    }

    fun requestNextPage(){
        // mPage is the page number the delegate tracks for the next load.
        mPresenter.getMemberList(circleInfo.gid, listDelegate!!.mPage, listDelegate!!.mPageSize, 4)
    }

    /**
     * This replaces a single row in place without reloading the whole list.
     */
    fun refreshItem(member: CircleMemberB, position: Int){
        mAdapter.refreshItem(member, position)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list reloads only when the kick-out screen finishes with RESULT_OK, and any other
        // result leaves it unchanged.
        if (requestCode == Const.INTENT_TO_KICKOUT && resultCode == Activity.RESULT_OK){
            requestFistPage()
        }
    }
}
