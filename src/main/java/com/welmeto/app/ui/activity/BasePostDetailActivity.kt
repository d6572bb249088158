/*
 * Runs a post's detail screen: it reads gid, cid, comId and plateType from the intent, then after
 * the views attach builds the toolbar and the comment list and asks the presenter to check whether
 * the user may view the post. A viewAll of 1 leads to a circle-info request, whose result passes a
 * role check before getPostData, implemented by the subclass, loads the post and its comments.
 * Public methods such as loadCircleInfo, deleteComment, refreshLikeStatus and loadCommentCnt take
 * results and update the adapter and the bottom bar. State shared across calls includes
 * circleInfo, post, comId, per-key comment drafts and pixel scroll offsets. Subclasses supply the
 * adapter, post loading and share-dialog listeners.
 */
package com.welmeto.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.SparseArray

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jh.qiniuplayer.util.ScreenUtil
import com.pelvovel.repository.bean.circle.CircleInCheckB
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.repository.bean.post.CommentItemB
import com.pelvovel.repository.bean.post.OriginReplyDataB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.universalib.ktx.copyContent
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.ktx.openAppInfoPage
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.toastFail
import com.pelvovel.universalib.ktx.toastSuccess
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.pelvovel.universalib.utils.EventBusPro
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.backend.bean.CommentDraftB
import com.welmeto.app.backend.event.PayEventB
import com.welmeto.app.backend.event.RefreshPostItemEvent
import com.welmeto.app.backend.event.RefreshPostListEventB
import com.welmeto.app.interfaces.ChangeFontSizeInterface
import com.welmeto.app.interfaces.CommentDialogInterface
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPEventActivity
import com.welmeto.app.type.ROLE
import com.welmeto.app.ui.activity.presenter.BasePostDetailPresenter
import com.welmeto.app.ui.adapter.BasePostDetailAdapter
import com.welmeto.app.ui.dialog.ChangeTopicDialog
import com.welmeto.app.ui.popupwindow.CommentListSortPopupWindow
import com.welmeto.app.ui.popupwindow.OperationPopupWindow
import com.welmeto.app.utils.AnimHelper
import com.welmeto.app.utils.PermissionUtil
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.dialog.AnswerDialog
import com.welmeto.app.view.dialog.CommentDialog
import com.welmeto.app.view.dialog.NormalHintDialog
import com.welmeto.app.view.dialog.SharePostDialog
import com.welmeto.app.view.dialog.TwoBtnDialog

import java.util.ArrayList
import java.util.Date

import kotlinx.android.synthetic.main.activity_post_detail.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Self is the concrete activity type, so the presenter T is bound to it, and A is the detail
 * adapter the subclass creates in initAdapter.
 */
abstract class BasePostDetailActivity<Self : BasePostDetailActivity<Self, T, A>, T : BasePostDetailPresenter<Self>, A : BasePostDetailAdapter> :
    MVPEventActivity<Self, T>(),
    ChangeFontSizeInterface, CommentDialogInterface {

    /**
     * Stays null until loadCircleInfo accepts the user's role; checkCommentPermission and
     * showOprationDialog return early while it is null.
     */
    protected var circleInfo: CircleInfoB? = null
    /**
     * Circle id from the intent extra "gid", defaulting to -1 when absent; cid below uses the same
     * default.
     */
    protected
    var gid = -1
    protected var cid = -1
    /**
     * Comment to jump to and anchor paging on; 0 means none, which makes scrollToCommon do nothing
     * and which requestFirstPage restores by default.
     */
    protected
    var comId = 0
    /**
     * Stays null until assigned; this class only reads it, through let or a !! assertion.
     */
    protected var post: PostItemB? = null
    protected var plateType: PlateB? = null

    /**
     * Built in initList, so touching it before afterViewAttach throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var listDelegate: RecyclerDelegate<PostItemB, CommentItemB>
    protected lateinit var mAdapter: A
    /**
     * A draft is removed on dismiss when both its text and picture are empty, so only non-empty
     * drafts stay here.
     */
    protected var commentDraft4Post = SparseArray<CommentDraftB>()  //储存草稿 key:cid
    protected var commentDraft4Comment = SparseArray<CommentDraftB>()  //储存草稿 key:comId
    /**
     * Pixel offsets: totalScrollIndex sums every dy, and the other two remember the content and
     * comment positions that quickScrollComment toggles between.
     */
    private var commentScrollIndex = 0
    private var contentScrollIndex = 0
    private var totalScrollIndex = 0

    abstract fun initIntentVariable()

    abstract fun initAdapter()

    /**
     * loadCircleInfo passes needCleanComId=false so the comId from the intent survives the first
     * load.
     */
    abstract fun getPostData(cid: Int, gid: Int, needCleanComId: Boolean = true)

    abstract fun getPostActionListener(item: PostItemB): SharePostDialog.OnPostOperationListener

    abstract fun getSahreActiobListener(item: PostItemB): SharePostDialog.OnShareActionListener

    override fun getLayoutResID(): Int {
        return R.layout.activity_post_detail
    }

    /**
     * The cast throws ClassCastException if the presenter is not a LifecycleObserver.
     */
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        gid = intent.getIntExtra("gid", -1)
        cid = intent.getIntExtra("cid", -1)
        comId = intent.getIntExtra("comId", 0)
        plateType = intent.getSerializableExtra("plateType") as PlateB?
        lifecycle.addObserver(mPresenter as LifecycleObserver)
    }

    /**
     * initIntentVariable runs before the list is built, and the permission check starts only once
     * listDelegate exists for the presenter to use.
     */
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initIntentVariable()
        initToolBar()
        initList()
        mPresenter.checkPostPermission(gid.toString(), cid.toString())
        mPresenter.readStatistics(cid)
    }

    /**
     * Only viewAll == 1 continues loading; any other value opens the share version of the post and
     * leaves this screen.
     */
    fun checkPostPermission(result: CircleInCheckB) {
        if (result.viewAll == 1) {
            mPresenter.getCircleInfo(gid)
        } else {
            UIHelper.gotoPostDetailToShareActivity(context, gid, cid)
            onBackPressed()
        }
    }

    fun loadCircleInfo(data: CircleInfoB) {
        // A rejected role has already redirected and closed the screen, so nothing below runs for
        // it.
        if (checkRoleAvailable(data.userRole, data.isPromptExpire)) {
            circleInfo = data
            mAdapter.circleInfoB = data
            getPostData(cid, gid, false)
            // With comments closed only the label changes and no click listener is set, so tapping
            // the box does nothing.
            if (!data.canComment()) {
                tv_comment.text = "圈主已关闭评论"
            } else {
                tv_comment.setOnClickListener {
                    // A deleted post (isDel not 0) never opens the comment box.
                    post?.let {
                        if (it.isDel == 0) showCommentPostDialog()
                    }
                }
            }
        }
    }

    fun setPostData(postData: PostItemB) {
        iv_top_avatar.loadUrlByCircle(postData.photoUrl)
        tv_top_name.text = postData.nickname
        // Uses the list's total vertical offset, not dy: at an offset of 250 the compact author
        // header shows, and back at 150 it hides; safe calls cover views already gone.
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (recyclerView.computeVerticalScrollOffset() > 200) {
                    iv_top_avatar?.visible()
                    tv_top_name?.visible()
                } else {
                    iv_top_avatar?.gone()
                    tv_top_name?.gone()
                }
            }
        })
    }


    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity as Activity, R.color.white)
        // A double tap on the toolbar scrolls the list to the top, and the right menu asks the
        // presenter for plates only once post is loaded.
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
            .setOnDoubleClickListener { listDelegate.moveToTop(true) }
            .setRightMenuIconRes(R.drawable.ic_black_more)
            .setRightMenuIconClickListener {
                post?.let {
                    mPresenter.getPlate(this.gid, it)
                }
            }
    }

    /**
     * These four roles leave the user outside the circle, so the user is sent to the share page
     * and this screen closes; every other role passes.
     */
    private fun checkRoleAvailable(role: Int, promptExpire: Int): Boolean {
        when (role) {
            ROLE.IDLE.code, ROLE.OUT_BY_OTHER.code, ROLE.OUT_BY_SELF.code, ROLE.OUT_BY_EXPIRE.code -> {
                UIHelper.gotoPostDetailToShareActivity(context, gid, cid)
                onBackPressed()
                return false
            }
            else -> {
                return true
            }
        }


    }

    private fun initList() {
        initAdapter()
        // The adapter is cast to BaseRecyclerWithFooterAdapter, so an A that does not extend it
        // throws here.
        listDelegate = RecyclerDelegate(
            context,
            mMultiStateView,
            PullRefreshLayoutImpl(mRefreshLayout),
            mRecyclerView,
            ((mAdapter as BaseRecyclerWithFooterAdapter<*, *>))
        )
        listDelegate.setOnRecyclerDelegateActionListener(object :
            RecyclerDelegate.OnRecyclerDelegateActionListener {
            // Pull-to-refresh reloads the post with the default needCleanComId=true.
            override fun beginHeaderRefreshing() {
                getPostData(cid, gid)
            }

            // Repeated items are filtered before the next page is requested.
            override fun beginLoadNextPage() {
                mAdapter.filterRepetitionItem()
                requestNextPage()
            }

        })
        this@BasePostDetailActivity.mPresenter.transmitListDelegator(listDelegate)
        // A second scroll listener keeps totalScrollIndex as the running offset from the top,
        // which quickScrollComment compares against.
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                totalScrollIndex = totalScrollIndex.plus(dy)
            }
        })
    }

    /**
     * Unless told otherwise, comId is reset to 0 so the first page is no longer anchored on one
     * comment; either way the page index is defaultPage.
     */
    protected fun requestFirstPage(needloadingDialog: Boolean = false, needCleanComId: Boolean = true) {
        if (needCleanComId)
            comId = 0
        mPresenter.getCommentList(cid, gid, listDelegate.defaultPage, listDelegate.mPageSize, needloadingDialog, comId)
    }

    protected fun requestNextPage() {
        // Passes the current comId so later pages stay anchored like the first.
        mPresenter.getCommentList(cid, gid, listDelegate.mPage, listDelegate.mPageSize, comId = comId)
    }

    fun refreshCommentItem(item: CommentItemB, position: Int) {
        mAdapter.refreshItem(item, position)
    }

    /**
     * For likeStatus 1 the user's own LikeB is put at the front and the count rises (5 becomes 6);
     * otherwise every entry with the user's uid is dropped and the count falls. The header is then
     * rebound, the bar animates and other lists are told to refresh.
     */
    fun refreshLikeStatus(likeStatus: Int) {
        val headerData = mAdapter.headerData
        headerData?.let {
            it.isLike = likeStatus
            if (it.isLike == 1) {
                val b = PostItemB.LikeB()
                b.nickname = circleInfo?.myNickname ?: ""
                // Asserts a logged-in user, so a missing user throws.
                b.uid = UserCenter.getUserInfo()!!.uid
                it.likeList.add(0, b)
                it.likeCnt = it.likeCnt + 1
            } else {
                val list = ArrayList<PostItemB.LikeB>()
                for (b in it.likeList) {
                    if (b.uid == null || b.uid != UserCenter.getUserInfo()!!.uid) {
                        list.add(b)
                    }
                }
                it.likeList = list
                it.likeCnt = it.likeCnt - 1
            }
            // The header payload is rebound from post, not from headerData.
            post?.let { it1 ->
                mAdapter.setHeaderDataToAdapterWithPlayLoads(
                    it1
                )
            }
            initShareAndLike(it, true)
        }
        EventBusPro.post(RefreshPostItemEvent(gid, cid))
    }

    /**
     *  初始化分享与点赞
     */
    protected fun initShareAndLike(item: PostItemB, needGoodAnim: Boolean = false) {
        // && binds tighter than ||, so the bar hides when type is 2 with replyStatus 0, or when
        // isPersonal is 1; type 2 with replyStatus 1 and isPersonal 0 shows it.
        if (item.type == 2 && item.replyStatus == 0 || item.isPersonal == 1) {
            cl_comment.gone()
        } else {
            tv_like.text = item.likeCnt.toString()
            if (needGoodAnim) {
                AnimHelper.startGoodAnim(fl_like, iv_like, item.isLike == 1)
            } else {
                fl_like.isActivated = item.isLike == 1
            }
            // Sends the opposite of the item's isLike captured at bind time, so 1 sends 0 and 0
            // sends 1; each call to this method replaces the listener.
            fl_like.setOnClickListener {
                if (!checkCommentPermission()) {
                    return@setOnClickListener
                }
                if (item.isLike == 1) {
                    mPresenter.likeOrNot(item.cid.toString(), 0)
                } else {
                    mPresenter.likeOrNot(item.cid.toString(), 1)
                }
            }
            tv_share.setOnClickListener {
                showShareDialog(item)
            }

            tv_post_comment_cnt.setOnClickListener {
                quickScrollComment()
            }
        }
    }

    /**
     * Toggles between post content and comments. With an offset of 300 and a target of 1200, the
     * first tap saves 300 and scrolls by 1200, reaching 1500. A second tap finds 1200 not beyond
     * 1500, saves 1500 and scrolls by 300 - 1500 = -1200 back to 300.
     */
    private fun quickScrollComment() {
        val findLastCompletelyVisibleItemPosition =
            (mRecyclerView?.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition() == mAdapter.itemCount - 1
        val firstVisibleItemPosition = mAdapter.getCommentIndexY()
        // A target of 0 from the adapter means there is nothing to jump to.
        if (firstVisibleItemPosition == 0) {
            return
        }
        if (firstVisibleItemPosition > totalScrollIndex && !findLastCompletelyVisibleItemPosition) {
            contentScrollIndex = totalScrollIndex
            mRecyclerView.smoothScrollBy(
                0,
                if (commentScrollIndex != 0) commentScrollIndex - totalScrollIndex else firstVisibleItemPosition
            )
        } else {
            commentScrollIndex = totalScrollIndex
            mRecyclerView.smoothScrollBy(0, contentScrollIndex - totalScrollIndex)
        }
    }

    /**
     * Shows the storage rationale texts, and only on a grant opens the share-only dialog without
     * the move-topic option; a denial does nothing here.
     */
    fun showShareDialog(postItem: PostItemB) {
        PermissionUtil.requestPermission(
            this as FragmentActivity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            "存储权限使用说明",
            "当你在我们产品中使用发表帖子、提问、回答问题、评论、保存图片等功能时，需要获取有关你设备的存储权限。不授权该权限不影响App其他功能使用。",
            "我们需要访问你的存储设备来选择图片，请在「系统设置」中允许「存储空间」权限。"
        ) { granted: Boolean ->
            if (granted) {
                showOprationDialog(true, postItem, false)
            }
        }

    }

    /**
     * Kept so onActivityResult can forward results to it; it is set back to null on dismiss.
     */
    var editAnswerDialog: AnswerDialog? = null
    /**
     * Sending posts the edited text and pictures for the reply's cid through the presenter.
     */
    fun showEditAnswerDialog(item: OriginReplyDataB) {
        editAnswerDialog = AnswerDialog().transmitOriginData(
            item
        )
            .show(this) as AnswerDialog
        //草稿(弹窗消失时回调)
        editAnswerDialog?.onDialogDismissWithDraftListener = { editAnswerDialog = null }
        //发送时回调
        editAnswerDialog?.onActionSendListener = { content, picUrlList ->
            mPresenter.editTextReply(gid, item.cid, content, picUrlList)
        }
    }

    var commentPostDialog: CommentDialog? = null
    /**
     * Any saved draft for cid is restored. On finish the new comment is appended locally with a
     * time in seconds, the count rises, the list scrolls to the second-to-last position and other
     * lists are told to refresh.
     */
    private fun showCommentPostDialog() {
        if (!checkCommentPermission()) return
        // A missing draft yields a fresh CommentDraftB, so the dialog always gets one.
        val commentDraftB = commentDraft4Post.get(cid) ?: CommentDraftB()
        // The dismiss listener keys drafts by its first argument; the comment-reply dialog below
        // uses its second.
        commentPostDialog = (CommentDialog().constructRequest(gid, cid, -1, 0, null)
            .transmitDraft(commentDraftB)
            .show(context) as CommentDialog)
            .also {
                //评论完成回调
                it.onCommentFinishListener = { _, comment ->
                    commentDraft4Post.remove(cid)
                    val commentItem = CommentItemB()
                    commentItem.fromUid = UserCenter.getUserInfo()!!.uid
                    commentItem.comId = comment.comId
                    commentItem.fromPhotoUrl = UserCenter.getUserInfo()?.photoUrl ?: ""
                    commentItem.fromNickname = circleInfo?.myNickname
                    commentItem.comTime = Date().time / 1000
                    commentItem.comPicUrl = comment.localPicUrl
                    commentItem.comContent = comment.content
                    commentItem.isLocalAdd = true
                    mAdapter.addData(commentItem)
                    mAdapter.hideEmpty()
                    mRecyclerView.smoothScrollToPosition(mAdapter.itemCount - 2)
                    mAdapter.commentCnt = mAdapter.commentCnt + 1
                    mAdapter.setHeaderDataToAdapterWithPlayLoads(post!!)
                    EventBusPro.post(RefreshPostItemEvent(gid, cid, true))

                }

            }
        //草稿(弹窗消失时回调)
        commentPostDialog?.onDialogDismissWithDraftListener = { cod, _, draftB ->
            if (TextUtils.isEmpty(draftB.content) && draftB.requestPicUrl == "") commentDraft4Post.remove(
                cod
            ) else commentDraft4Post.append(
                cod,
                draftB
            )
        }
    }

    /**
     * A null circleInfo refuses silently; isPromptExpire values other than 0 or 1 show a renewal
     * toast and refuse.
     */
    protected fun checkCommentPermission(): Boolean {
        circleInfo ?: return false
        if (circleInfo!!.isPromptExpire != 0 && circleInfo!!.isPromptExpire != 1) {
            toastFail(this, "续费后才能参与圈内互动")
            return false
        }
        return true
    }

    protected fun showCommentOperationDialog(
        content: String,
        fromUid: Int,
        parentComid: Int,
        targetComid: Int,
        position: Int,
        operationPopupWindow: OperationPopupWindow
    ) {
        // Copy is offered only for non-empty content; delete is offered for the user's own
        // comment, or for another user's comment when the user's role is admin. An empty comment
        // by someone else, seen by a non-admin, therefore yields an empty menu.
        val list = ArrayList<String>()
        if (!TextUtils.isEmpty(content)) {
            list.add("复制")
        }
        if (fromUid != UserCenter.getUserInfo()!!.uid) {
            if (ROLE.isAdmin(circleInfo?.userRole)) {
                list.add("删除")
            }
        } else {
            list.add("删除")
        }

        operationPopupWindow.setItemList(list) {
            when (it) {
                "复制" -> {
                    // A copyStatus of 1 blocks copying with a toast.
                    if (circleInfo?.copyStatus == 1) {
                        toast(this, "圈子已开启内容保护，无法复制圈子内容")
                    } else {
                        copyContent(content) {
                            showToast("已复制至剪贴板")
                        }

                    }
                }
                "删除" -> {
                    // Only the positive button asks the presenter to delete, passing both comment
                    // ids and the row position.
                    val dialog = TwoBtnDialog()
                    dialog.transmit("提示", "此评论下所有回复都会被删除")
                    dialog.negativeBtn("取消")
                    dialog.positiveBtn("确认")
                    dialog.setOnDialogButtonListener_2(object :
                        BaseDialog.OnDialogButtonListener {
                        override fun onPositive(dialog: BaseDialog) {
                            mPresenter.deleteComment(gid, cid, parentComid, targetComid, position)
                        }
                    })
                    dialog.show(this)
                }
            }
        }
        operationPopupWindow.show()
    }

    /**
     * Removes the row and lowers the count shown in the header and the bar; when no items remain,
     * the first page is reloaded, which also clears comId.
     */
    fun deleteComment(position: Int) {
        mAdapter.removeItem(position)
        mAdapter.commentCnt = mAdapter.commentCnt - 1
        loadCommentCnt(mAdapter.commentCnt)
        if (mAdapter.getDataList().size == 0) {
            requestFirstPage()
        }
    }

    /**
     * Rebinds every row so text picks up the new font size.
     */
    override fun onFontSizeChange(currentFontSize: Int) {
        mAdapter.notifyItemRangeChanged(0, mAdapter.itemCount)
    }

    //如果拒绝权限
    private fun showPermissionDialog() {
        // The positive button opens the system app-info page, where the permission can be granted.
        NormalHintDialog().transmitMessage("没有此权限将无法正常分享!\n是否要获取此权限？")
            .show(context)
            .setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
                override fun onPositive(dialog: BaseDialog) {
                    context.openAppInfoPage()

                }
            })
    }


    //删除当前item
    fun deleteItem() {
        // Posts the list refresh event before finishing, so lists see the removal.
        EventBusPro.post(RefreshPostListEventB())
        finish()
    }

    /**
     * Updates both the adapter's header count and the bottom label; the safe call covers a label
     * already gone.
     */
    fun loadCommentCnt(commentCnt: Int) {
        mAdapter.changeCommentCnt(commentCnt)
        tv_post_comment_cnt?.text = "$commentCnt"
    }

    fun refreshHeaderItem(header: PostItemB) {
        mAdapter.setHeaderDataToAdapter(header)
    }

    /**
     * Does nothing until circleInfo is loaded; onlyShare picks TYPE_ONLY_SHARE over TYPE_BOTH, and
     * both listeners come from the subclass.
     */
    fun showOprationDialog(onlyShare: Boolean, item: PostItemB, showMoveTopic: Boolean) {
        if (circleInfo == null) {
            return
        }
        (SharePostDialog.newInstance(
            if (onlyShare) SharePostDialog.TYPE_ONLY_SHARE else SharePostDialog.TYPE_BOTH,
            SharePostDialog.SHARE_TYPE.POST
        )
            .transmitPostItem(postItem = item, isFromPostList = false, showMoveTopic = showMoveTopic)
            .transmitCircleInfo(circleInfo!!)
            .show(this) as SharePostDialog)
            .also {
                it.onPostActionListener = getPostActionListener(item)
                it.onShareActionListener = getSahreActiobListener(item)
            }
    }

    /**
     * Runs 1500 ms later on the current thread's looper; a target of 0 skips it, otherwise the
     * list scrolls by the target and the first item is highlighted.
     */
    fun scrollToCommon() {
        if (comId == 0) return
        Handler().postDelayed({
            val targetY = mAdapter.getCommentIndexY()
            if (targetY == 0) return@postDelayed
            mRecyclerView.smoothScrollBy(0, targetY)
            mAdapter.startFirstItemHighLight()
        }, 1500)

    }

    /**
     * Delivered on the main thread. Codes 0 and 9000 count as success and reload circle info, -1
     * is failure, -2 is a cancel, and other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayCallBack(event: PayEventB) {
        when (event.errorCode) {
            0, 9000 -> {
                //支付成功
                toastSuccess(this, "打赏成功");
                mPresenter.getCircleInfo(gid)
            }
            -1 -> {
//支付失败
                showToastFail("付费失败")
            }
            -2 -> {
//支付取消
                showToastFail("付费取消")
            }
        }
    }

    /**
     * Flips one item's like, adjusts its count by one and sets needGoodAnim so the rebound row
     * animates; a null item throws on the assertion.
     */
    fun refreshLikeState(position: Int, isLike: Boolean) {
        mAdapter.let {
            val item = it.getItem(position)
            item!!.isLike = if (isLike) 1 else 0
            item.likeCnt = if (isLike) item.likeCnt + 1 else item.likeCnt - 1
            item.needGoodAnim = true
            it.refreshItem(item, position)
        }

    }

    var commendialog: CommentDialog? = null
    /**
     * Drafts are keyed by the target comId. On finish, a parenComId of 0 means the target is
     * top-level, so with parenComId 0 and comId 42 the presenter fetches thread 42.
     */
    protected fun showCommentDialog(parenComId: Int, comId: Int, comUser: String?, position: Int) {
        if (!checkCommentPermission()) return
        val commentDraftB = commentDraft4Comment.get(comId) ?: CommentDraftB()
        commendialog = (CommentDialog().constructRequest(this.gid, cid, position, comId, comUser)
            .transmitDraft(commentDraftB)
            .show(context) as CommentDialog)
            .also {
                //评论完成回调
                it.onCommentFinishListener = { showingComId, _ ->
                    val parenComIdReal = if (parenComId == 0) comId else parenComId
                    mPresenter.getCommentOne(gid, cid, parenComIdReal, showingComId)
                    EventBusPro.post(RefreshPostItemEvent(gid, cid, true))
                }
            }
        //草稿(弹窗消失时回调)
        commendialog?.onDialogDismissWithDraftListener = { _, cod, draftB ->
            if (TextUtils.isEmpty(draftB.content) && draftB.requestPicUrl == "") commentDraft4Comment.remove(
                cod
            ) else commentDraft4Comment.append(
                cod,
                draftB
            )
            commendialog = null
        }
    }


    /**
     * A successful publish result refreshes the post and other lists; any other result goes to
     * whichever dialogs are open, skipping null ones.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Const.INTENT_TO_PUBLISH && resultCode == Activity.RESULT_OK) {
            listDelegate.beginRefreshAnimation()
            getPostData(cid, gid)
            EventBusPro.post(RefreshPostListEventB())
        } else {
            commentPostDialog?.onActivityResult(requestCode, resultCode, data)
            commendialog?.onActivityResult(requestCode, resultCode, data)
            editAnswerDialog?.onActivityResult(requestCode, resultCode, data)
        }
    }


    /**
     * The popup is 180 dp tall; if the tap y plus that height passes the screen bottom, it opens
     * above the tap. With a 2000 px screen, 540 px of popup and a y of 1700, it opens at 1160.
     */
    protected fun showSelectSortWindow(targetY: Int) {
        var tY = targetY
        val dm = resources.displayMetrics
        val mScreenHeight = dm.heightPixels
        val popupHeight = ScreenUtil.dip2px(this, 180f)
        //如果MinPop总高度+点击区域高度 > 当前屏幕高度 则减去整个MinPopHeight得到正确高度,从而使MinPop的bottom与触摸点y坐标对齐
        val result =
            if ((ScreenUtil.dip2px(this, 180f) + tY) > mScreenHeight) (tY - popupHeight) else tY
        // Choosing a sort reloads the first page with a loading dialog and clears comId.
        val commentListSortPopupWindow = CommentListSortPopupWindow(this) {
            requestFirstPage(true)
        }
        commentListSortPopupWindow.showAtLocation(contentView, 0, 0, result)
    }

    /**
     * Only plates with isCustom == 1 are offered; circleInfo is asserted non-null, and a completed
     * move reloads the post.
     */
    fun showChangeTopicDialog(plates: java.util.ArrayList<PlateB>, postItem: PostItemB) {
        val list = plates.filter { it.isCustom == 1 } as ArrayList<PlateB>
        ChangeTopicDialog(
            list,
            circleInfo!!.gid,
            postItem.cid
        ) { getPostData(cid, gid) }.show(this)
    }
}
