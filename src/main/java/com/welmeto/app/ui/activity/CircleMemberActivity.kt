/*
 * Shows one circle's member list with pull-to-refresh, paging and keyword search, and lets the
 * viewer change a member's role through an operation dialog. The circle comes in through the
 * intent, and a RecyclerDelegate owns the list, refresh and paging state. The presenter receives
 * that delegate and is called for every load and role change, with circleInfo, the member and the
 * row position. The shared keyWord field decides whether each refresh or load-more pulls the plain
 * member list or search results. Role cancellations on a circle of type 1 can first ask whether to
 * also make a non-permanent member a permanent user.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.pelvovel.repository.bean.CircleMemberB
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.interfaces.MyTextWatcher
import com.pelvovel.universalib.ktx.clearContent
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.hideKeyBoard
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.CircleMemberPresenterImpl
import com.welmeto.app.ui.adapter.CircleMemberAdapter
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.dialog.MemberOperationDialog
import com.welmeto.app.view.dialog.NormalHintDialog
import kotlinx.android.synthetic.main.activity_circle_member.*

class CircleMemberActivity : MVPBaseActivity<CircleMemberActivity, CircleMemberPresenterImpl>() {

    // Read from the intent in beforeViewAttach; everything set up in afterViewAttach depends on
    // it.
    private lateinit var circleInfo: CircleInfoB
    private lateinit var mAdapter: CircleMemberAdapter
    // The Pair<Int, Int> type matches the header data built in setUnverifyCnt; the delegate is
    // non-null once initList has run, and the request methods assert that with !!.
    private var listDelegate: RecyclerDelegate<Pair<Int, Int>, CircleMemberB>? = null

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        // A hard cast: a missing "circleInfo" extra throws here rather than leaving the field
        // unset.
        circleInfo = intent.getSerializableExtra("circleInfo") as CircleInfoB
        // The presenter is registered as a lifecycle observer, so it receives this activity's
        // lifecycle events.
        lifecycle.addObserver(getMPresenter())
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_circle_member
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        // Order matters: initList creates mAdapter and listDelegate, which checkRole and
        // requestFistPage dereference, so calling either before initList would fail.
        initToolBar()
        initList()
        checkRole()
        initSearch()
        requestFistPage()
    }

    // Shared by the text watcher, the refresh callbacks and the search requests; empty means plain
    // list mode.
    private var keyWord = ""
    private fun initSearch() {
        et_search.addTextChangedListener(object : MyTextWatcher() {
            // Typing only updates keyWord and the clear button; the search itself runs from the
            // IME search action. Deleting all text drops back to the unfiltered first page.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                keyWord = s.toString()
                // The adapter gets the current keyword on every change, including the empty one.
                mAdapter.keyWord = keyWord
                if (TextUtils.isEmpty(keyWord)) {
                    iv_clear.gone()
                    requestFistPage()
                } else {
                    iv_clear.visible()
                }
            }
        })

        // Returns true in all cases, so the keyboard action is always consumed.
        et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A whitespace-only keyword is rejected and the field's hint is shown as a
                    // failure toast.
                    if (TextUtils.isEmpty(keyWord.trim())) {
                        showToastFail(et_search.hint.toString())
                        return true
                    }
                    requestSearchFistPage()
                    et_search.hideKeyBoard()
                }
                return true
            }
        })
        iv_clear.gone()
        // Clearing the text fires the watcher above with an empty string, which hides this button
        // and reloads the first unfiltered page.
        iv_clear.setOnClickListenerPro {
            et_search.clearContent()
            et_search.hideKeyBoard()
        }
    }

    private fun checkRole() {
        //角色0和1保留头部，其余角色隐藏头部
        when (circleInfo.userRole) {
            0 -> {
            }
            1 -> {
            }
            else -> {
                // Any role other than 0 or 1, for example 2, reaches this branch.
                mAdapter.hideHeader()
            }
        }
    }

    private fun initList() {
        mAdapter = CircleMemberAdapter(getContext(), circleInfo, CircleMemberAdapter.Type.NORMAL)
        // The operation dialog is given the circle and the tapped member; its chosen action is
        // routed below together with the row position.
        mAdapter.onMoreClickListener = { item, position ->
            val dialog = MemberOperationDialog().transmitCircleInfo(circleInfo).transmitPostItem(item).show(this) as MemberOperationDialog
            dialog.onActionListener = { action, member ->
                dialog.dismiss()
                when (action) {
                    MemberOperationDialog.MEMBER_ACTION.ADD_MGT -> {
                        getMPresenter().addMgt(circleInfo, member, position)

                    }
                    MemberOperationDialog.MEMBER_ACTION.CANCEL_MGT -> {
                        cancelMsg(member, position)

                    }
                    MemberOperationDialog.MEMBER_ACTION.ADD_UNION_HOST -> {
                        getMPresenter().addUnionHost(circleInfo, member, position)

                    }
                    MemberOperationDialog.MEMBER_ACTION.CANCEL_UNION_HOST -> {
                        cancelUnionHost(member, position)

                    }
                    MemberOperationDialog.MEMBER_ACTION.ADD_GUEST -> {
                        getMPresenter().addGuest(circleInfo, member, position)

                    }
                    MemberOperationDialog.MEMBER_ACTION.CANCEL_GUEST -> {
                        cancelGuest(member, position)

                    }
                    MemberOperationDialog.MEMBER_ACTION.ADD_BLOCK -> {
                        getMPresenter().addBlock(circleInfo, member, position)

                    }
                    MemberOperationDialog.MEMBER_ACTION.CANCEL_BLOCK -> {
                        getMPresenter().cancelBlock(circleInfo, member, position)

                    }
                    MemberOperationDialog.MEMBER_ACTION.ADD_PERMANENT_USER -> {
                        addPermanent(member, position)
                    }
                    MemberOperationDialog.MEMBER_ACTION.CANCEL_PERMANENT_USER -> {
                        getMPresenter().cancelPermanentUser(circleInfo, member, position)
                    }
                    MemberOperationDialog.MEMBER_ACTION.KICK_OUT -> {
                        // The list is reloaded through onActivityResult only when that screen
                        // returns RESULT_OK for Const.INTENT_TO_KICKOUT.
                        UIHelper.gotoKickOutActivity(this, circleInfo, member)
                    }

                }

            }
        }
        listDelegate = RecyclerDelegate(getContext(), mMultiStateView, PullRefreshLayoutImpl(mRefreshLayout), mRecyclerView, mAdapter)
        // Refresh and load-more use the same keyword test as the watcher, so they stay in search
        // mode until the field is empty.
        listDelegate?.onRecyclerDelegateActionListener = object : RecyclerDelegate.OnRecyclerDelegateActionListener {
            override fun beginHeaderRefreshing() {
                if (TextUtils.isEmpty(keyWord)) {
                    requestFistPage()
                } else {
                    requestSearchFistPage()
                }
            }

            override fun beginLoadNextPage() {
                if (TextUtils.isEmpty(keyWord)) {
                    requestNextPage()
                } else {
                    requestSearchNextPage()
                }
            }
        }
        // Hands the delegate to the presenter so load results can be applied to the list it
        // manages.
        getMPresenter().transmitListDelegator(listDelegate!!)
    }

    // Asks for confirmation; only the positive button triggers the presenter call, so any other
    // dismissal leaves the member unchanged.
    fun addPermanent(member: CircleMemberB, pos: Int) {
        NormalHintDialog().transmitMessage("确认设置永久用户").show(getContext()).setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
            override fun onPositive(dialog: BaseDialog) {
                getMPresenter().addPermanentUser(circleInfo, member, pos)
            }
        })
    }

    // Example: a member with isPermanent 0 in a circle of type 1 gets the prompt; positive cancels
    // the guest role and makes them permanent, negative only cancels. Any other member is
    // cancelled directly without a prompt.
    fun cancelGuest(member: CircleMemberB, pos: Int) {
        if (member.isPermanent == 0 && circleInfo.type == 1) {
            NormalHintDialog().transmitMessage("取消嘉宾后，设置为永久用户以避免该用户圈子过期？").positiveBtn("确认设置").negativeBtn("不用了").show(getContext()).setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
                override fun onPositive(dialog: BaseDialog) {
                    getMPresenter().cancelGuestAddPermanentUser(circleInfo, member, pos)
                }

                override fun onNegative(dialog: BaseDialog) {
                    getMPresenter().cancelGuest(circleInfo, member, pos)
                }
            })
        } else {
            getMPresenter().cancelGuest(circleInfo, member, pos)
        }
    }

    // Same prompt rule as cancelGuest, applied to the union host role.
    fun cancelUnionHost(member: CircleMemberB, pos: Int) {
        if (member.isPermanent == 0 && circleInfo.type == 1) {
            NormalHintDialog().transmitMessage("取消联合圈主后，设置为永久用户以避免该用户圈子过期？").positiveBtn("确认设置").negativeBtn("不用了").show(getContext()).setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
                override fun onPositive(dialog: BaseDialog) {
                    getMPresenter().cancelUnionHostAddPermanentUser(circleInfo, member, pos)
                }

                override fun onNegative(dialog: BaseDialog) {
                    getMPresenter().cancelUnionHost(circleInfo, member, pos)
                }
            })
        } else {
            getMPresenter().cancelUnionHost(circleInfo, member, pos)
        }
    }

    // Same prompt rule as cancelGuest, applied to the manager role.
    fun cancelMsg(member: CircleMemberB, pos: Int) {
        if (member.isPermanent == 0 && circleInfo.type == 1) {
            NormalHintDialog().transmitMessage("取消管理员后，设置为永久用户以避免该用户圈子过期？").positiveBtn("确认设置").negativeBtn("不用了").show(getContext()).setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
                override fun onPositive(dialog: BaseDialog) {
                    getMPresenter().cancelMgtAddPermanentUser(circleInfo, member, pos)
                }

                override fun onNegative(dialog: BaseDialog) {
                    getMPresenter().cancelMgt(circleInfo, member, pos)
                }
            })
        } else {
            getMPresenter().cancelMgt(circleInfo, member, pos)
        }
    }

    fun requestFistPage() {
        // The first page always uses the delegate's defaultPage, whatever page is currently
        // loaded.
        getMPresenter().getMemberList(circleInfo.gid, listDelegate!!.defaultPage, listDelegate!!.mPageSize)
    }

    public fun requestNextPage() {
        // Load-more uses the delegate's current mPage, so which page is fetched depends on how the
        // delegate tracks paging.
        getMPresenter().getMemberList(circleInfo.gid, listDelegate!!.mPage, listDelegate!!.mPageSize)
    }

    fun requestSearchFistPage() {
        // Search pages carry keyWord as it stands at call time, so a later edit changes what the
        // next page queries.
        getMPresenter().searchList(circleInfo.gid, keyWord, listDelegate!!.defaultPage, listDelegate!!.mPageSize)
    }

    public fun requestSearchNextPage() {
        getMPresenter().searchList(circleInfo.gid, keyWord, listDelegate!!.mPage, listDelegate!!.mPageSize)
    }

    // Replaces one row in place instead of reloading the whole list.
    fun refreshItem(item: CircleMemberB, pos: Int) {
        mAdapter.refreshItem(item, pos)
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(this, R.color.white)
        ToolBarManager.with(getCurrentActivity(), getContentView()).setTitle("圈子成员").setBackground(R.color.white).setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This reload is unfiltered even if a search keyword is still in the field.
        if (requestCode == Const.INTENT_TO_KICKOUT && resultCode == Activity.RESULT_OK) {
            requestFistPage()
        }
    }

    // The two counts are packed as (blockCnt, unRenewalCnt) into the header data; for roles whose
    // header checkRole hid, this data may not be shown.
    fun setUnverifyCnt(blockCnt: Int, unRenewalCnt: Int) {
        mAdapter.setHeaderDataToAdapter(Pair(blockCnt, unRenewalCnt))
    }

}
