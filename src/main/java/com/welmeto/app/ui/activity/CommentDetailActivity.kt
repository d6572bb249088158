/*
 * Shows a single comment thread: the adapter's header holds the main comment and its rows hold the
 * replies. The ids arrive in beforeViewAttach, and afterViewAttach builds the toolbar and list
 * before it asks the presenter for circle info. loadCircleInfo stores circleInfo and, when the
 * role allows, asks for the thread. The presenter then calls back into setHeaderData,
 * refreshLikeState, deleteComment and scrollToCommon. The operation menu reads circleInfo for the
 * admin check and the copy setting, so those menus act on whatever info has loaded by then.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.baoyz.widget.PullRefreshLayout
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.post.CommentItemB
import com.pelvovel.universalib.ktx.copyContent
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.pelvovel.universalib.view.widget.MultiplyStateView
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.type.ROLE
import com.welmeto.app.ui.activity.presenter.CommentDetailPresenter
import com.welmeto.app.ui.adapter.CommentDetailAdapter
import com.welmeto.app.ui.popupwindow.OperationPopupWindow
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.dialog.CommentDialog
import com.welmeto.app.view.dialog.TwoBtnDialog

class CommentDetailActivity: MVPBaseActivity<CommentDetailActivity, CommentDetailPresenter>() {

    /**
     * gid, cid and comId come from the intent and default to 0 when the extra is missing; comId is
     * the comment this screen opens on.
     */
    private var gid: Int = 0
    private var cid: Int = 0
    private var comId: Int = 0
    /**
     * Any value other than the three TYPE_ constants makes the header tap do nothing, because the
     * when has no else branch.
     */
    private var type: Int = 0 // 1.帖子 2.资讯 3.商品详情

    /**
     * Both lateinit fields are set in initList, which must run before initView or any presenter
     * callback touches them.
     */
    private lateinit var mAdapter: CommentDetailAdapter
    private lateinit var listDelegate: RecyclerDelegate<CommentItemB, CommentItemB.SubComListBean>
    /**
     * Stays null until loadCircleInfo runs.
     */
    internal var circleInfo: CircleInfoB? = null

    /**
     * Keeps the last reply dialog so that onActivityResult can pass results on to it.
     */
    private var commendialog: CommentDialog? = null
    /**
     * Makes the scroll and highlight in scrollToCommon happen only once per screen.
     */
    private var needScroll = true

    companion object {
        const val TYPE_NORMAL = 1
        const val TYPE_ARTICLE = 2
        const val TYPE_PRODUCT = 3
    }

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // Registering the presenter as a lifecycle observer lets it follow this activity's
        // lifecycle events.
        lifecycle.addObserver(mPresenter)
        gid = intent.getIntExtra("gid", 0)
        cid = intent.getIntExtra("cid", 0)
        comId = intent.getIntExtra("comId", 0)
        type = intent.getIntExtra("type", 0)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_comment_detail
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        initList()
        initView()
        // The thread itself is not requested here; loadCircleInfo asks for it once the role has
        // been checked.
        mPresenter.getCircleInfo(gid)
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_post_comment).setOnClickListener {
            // The header may not be loaded yet, so the cast is nullable and a tap then does
            // nothing.
            val item = mAdapter.getHeaderData() as CommentItemB?
            item?.let { showCommentDialog(item.comId, item.fromNickname, item.fromUid) }
        }
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity as Activity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("详情")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private fun initList() {
        mAdapter = CommentDetailAdapter(this, gid, circleInfo)
        // The footer stays hidden because beginLoadNextPage is empty, so the thread loads as one
        // page.
        mAdapter.hideFooter()
        val mMultiStateView = findViewById<MultiplyStateView>(R.id.mMultiStateView)
        val mRefreshLayout = findViewById<PullRefreshLayout>(R.id.mRefreshLayout)
        val refreshLayout = PullRefreshLayoutImpl(mRefreshLayout)
        val mRecyclerView = findViewById<RecyclerView>(R.id.mRecyclerView)

        listDelegate = RecyclerDelegate(
            this,
            mMultiStateView,
            refreshLayout,
            mRecyclerView,
            mAdapter
        )

        listDelegate.setOnRecyclerDelegateActionListener(object : RecyclerDelegate.OnRecyclerDelegateActionListener {
            override fun beginHeaderRefreshing() {
                requestFirstPage()
            }

            override fun beginLoadNextPage() {

            }
        })

        // The presenter drives the list's loading, empty and error states through this delegate.
        mPresenter.listAction = listDelegate

        mAdapter.onHeaderViewActionListener = {
            when (type) {
                TYPE_NORMAL -> UIHelper.gotoPostDetailActivity(this, gid, cid, comId = comId)
                TYPE_ARTICLE -> UIHelper.gotoArticleDetailActivity(this, gid, cid, true)
                TYPE_PRODUCT -> UIHelper.gotoShopArticleActivity(this, gid, cid)
            }
        }

        // The lambda's parameter order differs from showCommentOperationDialog's, so the arguments
        // are rearranged by name here.
        mAdapter.onCommentOperationListener = {
            fromUid, targetComid, parentComid, content, position, operationPopupWindow
                ->
            showCommentOperationDialog(content, fromUid, parentComid, targetComid, position, operationPopupWindow)
        }

        mAdapter.onCommentLikeListener = { position, isLike, comId ->
            mPresenter.likeComment(gid, cid, position, isLike, comId)
        }

        // Rows below the header are replies, so the item is cast to SubComListBean.
        mAdapter.setOnItemClick { item, pos ->
            item as CommentItemB.SubComListBean
            showCommentDialog(item.comId, item.fromNickname, item.fromUid)
        }
    }


    private fun showCommentOperationDialog(
        content: String,
        fromUid: Int,
        parentComid: Int,
        targetComid: Int,
        position: Int,
        operationPopupWindow: OperationPopupWindow
    ) {
        val itemList = ArrayList<String>()
        // The copy entry is only offered when there is text to copy.
        if (!TextUtils.isEmpty(content)) {
            itemList.add("复制")
        }
        // Any admin may delete another user's comment, and anyone may delete their own; both
        // branches add the same entry. With no logged-in user, no delete entry is added.
        val myUid = UserCenter.getUserInfo()?.uid
        if (myUid != null && fromUid != myUid && ROLE.isAdmin(circleInfo?.userRole)) { // 不是自己发的时候且我是管理员
            itemList.add("删除")
        }else if (myUid != null && fromUid == myUid) {// 我发的
            itemList.add("删除")
        }
        // The callback matches on the same literal strings that were added to itemList, so a label
        // must change in both places.
        operationPopupWindow.setItemList(itemList) { item ->
            when (item) {
                "复制" -> {
                    // 复制的时候先判断当前圈子是否开启了内容保护策略
                    if (circleInfo?.copyStatus == 1) {
                        toast(this, "圈子已开启内容保护，无法复制圈子内容")
                    } else {
                        copyContent(content) {
                            toast(this, "已复制至剪贴板")
                        }
                    }
                }
                "删除" -> {
                    // Confirming deletes targetComid; deleteComment later treats position -1 as
                    // the main comment.
                    val dialog = TwoBtnDialog()
                    dialog.transmit("提示", "此评论下所有回复都会被删除")
                    dialog.negativeBtn("取消")
                    dialog.positiveBtn("确认")
                    dialog.setOnDialogButtonListener(object : BaseDialog.OnDialogButtonListener {
                        override fun onPositive(dialog: BaseDialog) {
                            mPresenter.deleteComment(targetComid, position)
                        }
                    })
                    dialog.show(this)
                }
            }
        }
        operationPopupWindow.show()
    }


    private fun showCommentDialog(comId: Int, comUser: String?, comUserId: Int) {
        // Replying to yourself is blocked, but with no logged-in user the check is skipped and the
        // dialog opens.
        if (UserCenter.getUserInfo() != null && comUserId == UserCenter.getUserInfo()!!.uid) {
            toast(this, "不能回复自己的评论")
            return
        }
        commendialog = CommentDialog().constructRequest(
            gid, cid, -1,
            comId, comUser
        ).show(this) as CommentDialog
        // After a reply is posted, the whole thread is reloaded by the screen's own comId, not by
        // the comId of the comment that was answered.
        commendialog?.onCommentFinishListener = { _, _ ->
            mPresenter.getCommentDetail(gid, cid, this.comId,true, true)
        }
    }


    /**
     * Scrolls only when the first reply row has the comId this screen was opened with. For
     * example, if comId is 42 and dataList[0].comId is 42, then after 1500 ms it scrolls by the
     * header's Y offset and highlights that row.
     */
    fun scrollToCommon() {
        // 根据 needScroll 判断是否要跳转
        if (needScroll) {
            // 判断list是否有数据
            if (mAdapter.dataList.size != 0) {
                // 判断评论是否是当前要找的评论
                if ((mAdapter.dataList[0] as CommentItemB.SubComListBean).comId == comId){
                    // The delay gives the list time to lay out before the offset is read.
                    Handler().postDelayed({
                        // 获取第一个Item距离顶部的距离
                        val commentIndexY = mAdapter.getCommentIndexY()
                        // An offset of 0 means there is nothing to scroll past, so the highlight
                        // is skipped too.
                        if (commentIndexY != 0) {
                            findViewById<RecyclerView>(R.id.mRecyclerView).smoothScrollBy(0, commentIndexY)
                            mAdapter.startFirstItemHighLight()
                        }
                    }, 1500L)
                    // The flag is cleared at once, before the delayed block runs, so later reloads
                    // never schedule a second scroll.
                    needScroll = false
                }
            }
        }
    }

    /**
     * updateItem defaults to false; deleteComment passes true after a reply is removed.
     */
    private fun requestFirstPage(updateItem: Boolean = false) {
        mPresenter.getCommentDetail(gid, cid, comId,updateItem)
    }

    fun refreshItemDetail() {
        mPresenter.getCommentDetail(gid, cid, comId,true)
    }

    fun setHeaderData(result: CommentItemB) {
        mAdapter.setHeaderDataToAdapter(result)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (commendialog != null) {
            commendialog!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Position -1 is the header's main comment, and any other value is a reply row. Liking with
     * likeCnt 5 gives isLike 1 and likeCnt 6; unliking gives 0 and 4.
     */
    fun refreshLikeState(position: Int, isLike: Boolean) {
        if (position == -1) {   // 主评论点赞
            val data = mAdapter.getHeaderData() as CommentItemB
            data.isLike = if (isLike) 1 else 0
            data.likeCnt = if (isLike) data.likeCnt + 1 else data.likeCnt - 1
            // needGoodAnim marks the item so the adapter can play the like animation when it
            // redraws it.
            data.needGoodAnim = true
            mAdapter.setHeaderDataToAdapter(data)
        } else {
            val item = mAdapter.getItem(position)
            item.isLike = if (isLike) 1 else 0
            item.likeCnt = if (isLike) item.likeCnt + 1 else item.likeCnt - 1
            item.needGoodAnim = true
            mAdapter.refreshItem(item, position)
        }
    }

    /**
     * circleInfo is stored before the role check, so the menus can use it even when the screen
     * then closes.
     */
    fun loadCircleInfo(result: CircleInfoB) {
        circleInfo = result
        if (checkRoleAvailable(result.userRole)) {
            requestFirstPage()
        }
    }

    /**
     * Deleting the main comment leaves nothing to show, so the not-found view replaces the
     * content. Deleting a reply reloads the thread instead.
     */
    fun deleteComment(position: Int) {
        if (position == -1) {
            // 主评论
            showNotFoundView()
        } else {
            requestFirstPage(true)
        }
    }

    fun showNotFoundView() {
        findViewById<LinearLayout>(R.id.ll_content).gone()
        findViewById<ConstraintLayout>(R.id.cl_not_found).visible()
    }

    /**
     * Idle and the three removed roles cannot view the thread. Those users are sent to the share
     * page, this screen is closed, and false stops the list request.
     */
    private fun checkRoleAvailable(role: Int): Boolean {
        return if (role == ROLE.IDLE.code || role == ROLE.OUT_BY_OTHER.code
            || role == ROLE.OUT_BY_SELF.code || role == ROLE.OUT_BY_EXPIRE.code
        ) {
            UIHelper.gotoPostDetailToShareActivity(context, gid, cid)
            onBackPressed()
            false
        } else true
    }

    /**
     * Scrolls to the adapter's last position, as counted by itemCount.
     */
    fun scrollToBottom() {
        listDelegate.recyclerView.smoothScrollToPosition(mAdapter.itemCount - 1)
    }
}
