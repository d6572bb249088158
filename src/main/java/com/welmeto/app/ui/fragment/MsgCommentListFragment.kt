/*
 * Shows the comment-message tab: a list whose header holds message counts, a system-notice icon
 * with a red dot, and a settings shortcut. After the view attaches it builds the list and requests
 * counts; pull-to-refresh requests them again. Counts arrive as MessageCnt events on the main
 * thread through EventBus; these update the header and dot and remember the latest notice time.
 * Tapping the notice icon stores that time locally, hides the dot and opens a web page.
 */
package com.welmeto.app.ui.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.pelvovel.repository.bean.message.MessageCnt
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshMessageEventB
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPEventFragment
import com.welmeto.app.ui.adapter.CommentMsgListAdapter
import com.welmeto.app.ui.fragment.presenter.MsgCommentListPresenterImpl
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.fragment_message_list.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MsgCommentListFragment: MVPEventFragment<MsgCommentListFragment, MsgCommentListPresenterImpl>() {

    private var mAdapter: CommentMsgListAdapter? = null
    /**
     * Holds the lastTime from the most recent MessageCnt event; 0 means no event has arrived yet.
     */
    private var lastNoticeTime: Long = 0

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initList()
        mPresenter.getMsgCnt()
        iv_system_notice.setOnClickListener {
            // Before any count event arrives the stored time is left untouched.
            if (lastNoticeTime != 0L) {
                RepositoryFactory.local().accountRepository().saveLastNoticeTime(lastNoticeTime)
            }
            view_notice_dot.gone()
            UIHelper.gotoSimpleActionWebviewActivity(context, 1)
        }
        iv_msg_setting.setOnClickListener {
            UIHelper.gotoNotificationSettingActivity(context)
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_message_list
    }

    private fun initList() {
        mAdapter = CommentMsgListAdapter(context)
        // The list shows no footer.
        mAdapter?.hideFooter()

        val refreshImpl = PullRefreshLayoutImpl(mRefreshLayout)
        refreshImpl.onHeaderRefreshListener = {
            mPresenter.getMsgCnt()
        }
        // The presenter receives the refresh wrapper so it can work with the pull-to-refresh
        // layout.
        mPresenter.refreshLayout = refreshImpl

        mRecyclerView.layoutManager = WrapContentLinearLayoutManger(context)
        mRecyclerView.adapter = mAdapter

        lifecycle.addObserver(mPresenter)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageListRefresh(event: RefreshMessageEventB) {
        // Only events with type 0 are handled; all other types are ignored.
        if (event.type != 0) {
            return
        }

        // The synthetic view is null when the fragment has no view, so events arriving then are
        // dropped.
        if (mRecyclerView != null) {
            requestFirstPage()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAskMsgRedPoint(event: MessageCnt) {
        mAdapter?.setHeaderDataToAdapter(event)
        // A noticeCnt of 0 hides the dot; any other count, negative included, shows it.
        if (event.noticeCnt == 0) {
            view_notice_dot.gone()
        } else {
            view_notice_dot.visible()
        }
        lastNoticeTime = event.lastTime
    }

    fun requestFirstPage() {
    }

    private fun requestNextPage() {
    }

    override fun onShow() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
    }

    companion object {
        fun newInstance(): MsgCommentListFragment {
            return MsgCommentListFragment()
        }
        fun newInstance(activity: FragmentActivity): MsgCommentListFragment {
            val fm = activity.supportFragmentManager
            // Reuses a fragment already registered under this class's name as tag; if there is
            // none, or it has another type, the as? cast yields null and a new instance is made.
            return fm.findFragmentByTag(MsgCommentListFragment::class.java.name) as? MsgCommentListFragment ?: MsgCommentListFragment()
        }
    }
}
