/*
 * Shows a paged list of comment messages with pull-to-refresh and load-more, driven by a
 * RecyclerDelegate over CommentMsgAdapter. The presenter gets that delegate as its list action.
 * afterViewAttach registers the presenter with the lifecycle, builds the toolbar and list,
 * requests the first page, then asks the presenter to mark all comment messages read. Refresh and
 * returning with RESULT_OK both go through requestFirstPage, and load-more goes through
 * requestNextPage.
 */
package com.welmeto.app.ui.activity

import android.content.Intent
import android.os.Bundle

import com.pelvovel.repository.bean.message.MsgCommentB
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.UniversalListAction
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.CommentMsgListPresenter
import com.welmeto.app.ui.adapter.CommentMsgAdapter
import kotlinx.android.synthetic.main.activity_comment_msg_list.*

class CommentMsgListActivity : MVPBaseActivity<CommentMsgListActivity, CommentMsgListPresenter>() {
    private lateinit var mAdapter: CommentMsgAdapter
    private var listDelegate: RecyclerDelegate<Any, MsgCommentB>? = null
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        lifecycle.addObserver(mPresenter)
        initToolbar()
        initList()
        requestFirstPage()
        // Called after the first page request has been issued, not after its result arrives.
        mPresenter.readAllCommentMsgMsg()
    }

    private fun initToolbar() {
        StatusBarCenter.setColor(getCurrentActivity(), R.color.white)
        ToolBarManager
                .with(getCurrentActivity(), getContentView())
                .setBackground(R.color.white)
                .setTitle("评论消息")
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private fun initList() {
        mAdapter = CommentMsgAdapter(this)
        listDelegate = RecyclerDelegate<Any, MsgCommentB>(this,
                mMultiStateView, PullRefreshLayoutImpl(mRefreshLayout),
                mRecyclerView, mAdapter)
                .apply {
                    setOnRecyclerDelegateActionListener(
                            object : RecyclerDelegate.OnRecyclerDelegateActionListener {
                                override fun beginLoadNextPage() {
                                    requestNextPage()
                                }

                                override fun beginHeaderRefreshing() {
                                    requestFirstPage()
                                }
                            })
                }
        // The cast assumes RecyclerDelegate implements UniversalListAction, otherwise
        // ClassCastException is thrown.
        mPresenter.listAction = listDelegate as UniversalListAction<MsgCommentB>
    }


    // Public, but it needs initList to have run, since listDelegate!! throws while the delegate is
    // null.
    fun requestFirstPage() {
        mPresenter.getCommentMessageList(listDelegate!!.getDefaultPage(), listDelegate!!.mPageSize)
    }

    fun requestNextPage() {
        // Uses the delegate's current mPage, unlike requestFirstPage, which resets to the default
        // page.
        mPresenter.getCommentMessageList(listDelegate!!.mPage, listDelegate!!.mPageSize)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code counts here, and any other result code, such as cancel, leaves the list
        // as it is.
        if (resultCode == RESULT_OK) {
            requestFirstPage()
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_comment_msg_list
    }
}
