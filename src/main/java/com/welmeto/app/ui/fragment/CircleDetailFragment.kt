/*
 * Shows one plate of a circle's post feed as a paged, pull-to-refresh list and routes every
 * per-post action (like, comment, share, edit, pin, block, delete) to the presenter or to a
 * dialog. Construction arguments are read in beforeViewAttach, but the list, adapter and
 * RecyclerDelegate are only built on the first lazy load, so calls that reach listDelegate with !!
 * assume that load has happened. The presenter receives the delegate as listAction and fetches
 * pages. It calls back into public methods such as refreshLikeStatus, deleteItem, modifyTotalCount
 * and setPostCount to update rows. Sort type, comment drafts and circleInfo are fragment state
 * that later requests and dialogs read.
 */
package com.welmeto.app.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.SparseArray
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.repository.bean.post.OriginReplyDataB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.sharesdk.ShareCenter
import com.pelvovel.universalib.ktx.cleanHtmlTag
import com.pelvovel.universalib.ktx.copyContent
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.toastFail
import com.pelvovel.universalib.origin.view.BaseActivity
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.umeng.socialize.bean.SHARE_MEDIA
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.backend.bean.CommentDraftB
import com.welmeto.app.backend.bean.PostListHeaderB
import com.welmeto.app.backend.event.RefreshCircleInfoEventB
import com.welmeto.app.backend.event.RefreshPlanteCircleInfoEventB
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.origin.view.MVPEventFragment
import com.welmeto.app.type.ROLE
import com.welmeto.app.ui.activity.CircleDetailActivity
import com.welmeto.app.ui.activity.TopicDetailActivity
import com.welmeto.app.ui.adapter.PostListAdapter
import com.welmeto.app.ui.dialog.ChangeTopicDialog
import com.welmeto.app.ui.fragment.presenter.CircleDetailFragmentPresenter
import com.welmeto.app.ui.popupwindow.CircleDetailSortPopupWindow
import com.welmeto.app.ui.popupwindow.OperationPopupWindow
import com.welmeto.app.utils.PermissionUtil
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.utils.WebStatics
import com.welmeto.app.view.dialog.AnswerDialog
import com.welmeto.app.view.dialog.CommentDialog
import com.welmeto.app.view.dialog.NormalHintDialog
import com.welmeto.app.view.dialog.SharePostDialog
import com.welmeto.app.view.dialog.TwoBtnDialog
import kotlinx.android.synthetic.main.fragment_circle_detail.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CircleDetailFragment : MVPEventFragment<CircleDetailFragment, CircleDetailFragmentPresenter>() {

    /**
     * Replaced in place by the refresh events below when their gid matches, so later requests and
     * dialogs read the newest copy.
     */
    private lateinit var circleInfo: CircleInfoB
    /**
     * Holds the plate whose posts are listed; plateId 1 also turns on the sortable header and the
     * post count in that header.
     */
    private lateinit var plateB: PlateB
    /**
     * Stored as 1 or 0 rather than a Boolean because it is passed directly as the isGood request
     * parameter.
     */
    private var isGood = 0
    private var mAdapter: PostListAdapter? = null
    /**
     * Total supplied through modifyTotalCount and sent with every next-page request;
     * requestFirsPage does not send it.
     */
    var count = 0

    /**
     * Null until initList runs, which lets setShowType tell whether the list exists yet.
     */
    private var listDelegate: RecyclerDelegate<*, PostItemB>? = null

    /**
     * Receives true when the list cannot scroll further up, i.e. it is at the top.
     */
    var onListScrollListener: ((Boolean) -> Unit)? = null

    companion object {

        /**
         * Bundles both beans as Serializable so they are restored through arguments when the
         * fragment is recreated.
         */
        fun newInstance(circleInfo: CircleInfoB, plateB: PlateB, isGood: Boolean = false): CircleDetailFragment {
            val fragment = CircleDetailFragment()
            val bundle = Bundle()
            bundle.putSerializable("circleInfo", circleInfo)
            bundle.putSerializable("plateB", plateB)
            bundle.putBoolean("isGood", isGood)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.fragment_circle_detail
    }

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        fun parseArgs() {
            // Both casts throw if the fragment was created without newInstance, because the
            // missing arguments yield null.
            circleInfo = arguments?.getSerializable("circleInfo") as CircleInfoB
            plateB = arguments?.getSerializable("plateB") as PlateB
            isGood = if (arguments?.getBoolean("isGood", false) == true) 1 else 0
        }

        parseArgs()
        // Must follow parseArgs, because the saved sort type is looked up per circle gid.
        sortType = mPresenter.getPostSortType(circleInfo.gid)
        mPresenter.circleInfo = circleInfo
        // Registering the presenter as an observer lets it follow this fragment's lifecycle
        // events.
        lifecycle.addObserver(mPresenter)
    }

    /**
     * Builds the list only on first visibility in the pager, then loads page one without the
     * loading animation.
     */
    override fun onViewPagerLazyLoad() {
        initList()
        // isCircleExpire always returns false, so this branch always runs.
        if (!isCircleExpire()) {
            requestFirsPage(false)
            if (plateB.plateId == 1) {
                //全部的头部需要排序
                mAdapter?.setHeaderDataToAdapter(PostListHeaderB().apply {
                    indexSortType = sortType
                })
            }
        }
    }

    private fun initList() {
        fun initListData() {
            // The lambda runs when the user picks a sort in the list header, and it restarts
            // loading through sortTypeChange.
            mAdapter = PostListAdapter(context, sortType, circleInfo, plateB) { sortType ->
                this.sortTypeChange(sortType)
            }.apply {
                // emptyResultStatus 2 and 1 select two different adapter states; any other value
                // leaves both flags false.
                needShowBanForwardEmptyView = circleInfo.emptyResultStatus == 2
                needShowNewLimitFooter = circleInfo.emptyResultStatus == 1
                totalCount = circleInfo.contentCnt
            }
        }

        initListData()
        // mAdapter is non-null here because initListData has just assigned it.
        listDelegate = RecyclerDelegate<PostListHeaderB, PostItemB>(
            context,
            mMultiStateView,
            PullRefreshLayoutImpl(mRefreshLayout),
            mRecyclerView,
            mAdapter!!
        )
        listDelegate?.let {
            it.setOnScrollListenerPro()
            it.setOnRecyclerDelegateActionListener(object :
                RecyclerDelegate.OnRecyclerDelegateActionListener {
                override fun beginHeaderRefreshing() {
                    if (isCircleExpire()) {
                        // Ends the pull animation without a request; with isCircleExpire returning
                        // false this path does not run.
                        listDelegate?.endRefreshAnimation()
                    } else {
                        requestFirsPage()
                    }
                }

                override fun beginLoadNextPage() {
                    requestNextPage()
                }
            })
        }

        // Gives the presenter the delegate, so it can feed loaded pages and loading states back
        // into the list.
        mPresenter.listAction = listDelegate
        initListListener()
    }

    private fun initListListener() {
        fun setOnItemClick() {
            // Product posts are checked first, so a post with both isProduct and isLongText set to
            // 1 opens the shop article.
            mAdapter?.setOnItemClick { item, position ->
                if (item.isProduct == 1) {
                    UIHelper.gotoShopArticleActivity(context, circleInfo.gid, item.cid)
                } else if (item.isLongText == 1) {
                    UIHelper.gotoArticleDetailActivity(context as BaseActivity, circleInfo.gid, item.cid, plateB)
                } else {
                    UIHelper.gotoPostDetailActivity(context, circleInfo.gid, item.cid, plateB)
                }
            }
        }

        setOnItemClick()
        fun setOnItemActionClick() {
            mAdapter?.onItemActionClickListener = object : PostListAdapter.OnItemActionClickListener {
                override fun commentOperation(
                    fromUid: Int,
                    cid: Int,
                    comId: Int,
                    content: String,
                    position: Int,
                    operationPopupWindow: OperationPopupWindow
                ) {
                    this@CircleDetailFragment.commentOperation(
                        fromUid,
                        cid,
                        comId,
                        content,
                        position,
                        operationPopupWindow
                    )
                }

                override fun like(item: PostItemB, position: Int) {
                    this@CircleDetailFragment.like(item, position)
                }

                override fun comment(item: PostItemB, comment: PostItemB.CommentB?, position: Int) {
                    this@CircleDetailFragment.showCommentDialog(item, comment, position)
                }

                override fun share(item: PostItemB, position: Int) {
                    this@CircleDetailFragment.showShareDialog(item, position)
                }

                override fun more(item: PostItemB, position: Int) {
                    this@CircleDetailFragment.showOprationDialog(false, item, position)
                }

                // Folding only passes the post's cid to the presenter; the row is not changed
                // here.
                override fun fold(item: PostItemB, position: Int) {
                    mPresenter.foldPostItem(item.cid)
                }
            }
        }

        setOnItemActionClick()

        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Reports on every scroll event, so the listener may receive the same true/false
                // value many times in a row.
                onListScrollListener?.invoke(isListTop())
            }
        })
    }

    /**
     * onlyShare limits the dialog to sharing actions; otherwise the dialog also lists post
     * operations wired through getPostActionListener.
     */
    fun showOprationDialog(onlyShare: Boolean, item: PostItemB, position: Int) {
        val shareType = if (item.isProduct == 1) SharePostDialog.SHARE_TYPE.PRODUCT else SharePostDialog.SHARE_TYPE.POST
        // Custom plates count as present if CircleDetailActivity reports them; in any other host,
        // only TopicDetailActivity counts as true.
        val haveCustomPlate = if (context is CircleDetailActivity) {
            ((context as CircleDetailActivity).haveCustomPlate())
        } else context is TopicDetailActivity
        (SharePostDialog.newInstance(
            if (onlyShare) SharePostDialog.TYPE_ONLY_SHARE else SharePostDialog.TYPE_BOTH,
            shareType
        )
                .transmitPostItem(item, true, haveCustomPlate)
                .transmitCircleInfo(circleInfo)
                .show(this) as SharePostDialog)
            .apply {
                // The listeners are attached to the instance returned by show, after it is
                // displayed, and they capture this item and its list position.
                onPostActionListener = getPostActionListener(item, position)
                onShareActionListener = getSahreActiobListener(item, position)
            }
    }


    /**
     * Only isPromptExpire 0 or 1 allows interaction; any other value shows the renewal toast and
     * blocks the action.
     */
    private fun checkCommentPermission(): Boolean {
        return when {
            circleInfo.isPromptExpire == 0 || circleInfo.isPromptExpire == 1 -> true
            else -> {
                toastFail(context, "续费后才能参与圈内互动")
                return false
            }
        }
    }


    fun like(item: PostItemB, position: Int) {
        if (!checkCommentPermission()) {
            return
        }
        // Sends the opposite state: a liked post (1) is unliked with 0, otherwise 1 is sent,
        // together with the row position for the later update.
        if (item.isLike == 1) {
            mPresenter.likeOrNot(item.cid.toString(), 0, position)
        } else {
            mPresenter.likeOrNot(item.cid.toString(), 1, position)
        }
    }

    /**
     * Kept so onActivityResult can forward results to the open dialog; cleared when it is
     * dismissed.
     */
    var editAnswerDialog: AnswerDialog? = null
    fun showEditAnswerDialog(result: OriginReplyDataB) {
        editAnswerDialog = AnswerDialog()
            .transmitOriginData(result)
            .show(context) as AnswerDialog

        editAnswerDialog?.onDialogDismissWithDraftListener = {
            editAnswerDialog = null
        }

        // The edit is sent for the cid of the original reply data the dialog was opened with.
        editAnswerDialog?.onActionSendListener = { content, picUrlList ->
            mPresenter.editTextReply(result.cid, content, picUrlList)
        }
    }

    /**
     * Sort choice as stored by the presenter; requestFirsPage and requestNextPage map it to the
     * server's 1–3 code.
     */
    private var sortType = 0
    /**
     * Unsent comment text per post, keyed by the post cid.
     */
    private var commentDraft4Post: SparseArray<CommentDraftB> = SparseArray()
    /**
     * Unsent reply text per comment, keyed by the comment id being answered.
     */
    private var commentDraft4Comment: SparseArray<CommentDraftB> = SparseArray()
    var commendialog: CommentDialog? = null
    fun showCommentDialog(item: PostItemB, comment: PostItemB.CommentB?, position: Int) {
        if (!checkCommentPermission()) {
            return
        }

        if (circleInfo.canComment() == false) {
            toastFail(context, "圈主已关闭评论")
            return
        }

        // A comment id of 0 means the user is commenting on the post itself; any other value means
        // a reply to that comment.
        val commentId = if (comment == null) 0 else comment.comid!!
        val fromNikeName = if (comment == null) null else comment.fromNickname
        // Reopening the dialog for the same post or comment restores the text left from the
        // previous dismissal; otherwise a new empty draft is used.
        val draft = when (comment) {
            null -> {//评论动态
                commentDraft4Post[item.cid] ?: CommentDraftB()
            }
            else -> {//回复评论
                commentDraft4Comment[commentId] ?: CommentDraftB()
            }
        }
        commendialog = CommentDialog()
            .constructRequest(circleInfo.gid, item.cid, position, commentId, fromNikeName)
            .transmitDraft(draft)
            .show(context) as CommentDialog

        // The dialog passes back its cid and comid, so a draft is stored under the key it came
        // from; append replaces an existing entry with the same key.
        commendialog?.onDialogDismissWithDraftListener = { cid, comid, draft ->
            if (comid == 0) {//评论动态
                commentDraft4Post.append(cid, draft)
            } else {//回复评论
                commentDraft4Comment.append(comid, draft)
            }
            commendialog = null
        }

        // After a successful send, the reply draft for this comment id is dropped and the single
        // post is fetched again at the reported position.
        commendialog?.onCommentFinishListener = { position, _ ->
            commentDraft4Comment.remove(commentId)
            mPresenter.getPostOne(circleInfo.gid, item.cid, position)
        }
    }

    fun showShareDialog(postItem: PostItemB, position: Int) {
        // The share dialog opens only if read-storage permission is granted; a denial does nothing
        // further.
        PermissionUtil.requestPermission(
            context as BaseActivity,
            arrayOf("android.permission.READ_EXTERNAL_STORAGE"),
            "存储权限使用说明",
            "当你在我们产品中使用发表帖子、提问、回答问题、评论、保存图片等功能时，需要获取有关你设备的存储权限。不授权该权限不影响App其他功能使用。",
            "我们需要访问你的存储设备来选择图片，请在「系统设置」中允许「存储空间」权限。"
        ) { granted ->
            if (granted) {
                showOprationDialog(true, postItem, position)
            }
        }

    }


    fun commentOperation(
        fromUid: Int,
        cid: Int,
        comId: Int,
        content: String,
        position: Int,
        operationPopupWindow: OperationPopupWindow
    ) {
        // The menu is built per call: copy appears only for non-empty content.
        val list = ArrayList<String>()
        if (!TextUtils.isEmpty(content)) {
            list.add("复制")
        }
        // Delete is offered for one's own comment, and for another user's comment only when the
        // circle role is an admin role.
        if (fromUid != UserCenter.getUserInfo()!!.uid) {
            //非自己的评论
            if (ROLE.isAdmin(circleInfo.userRole)) {
                //管理员还可以删除他人的评论
                list.add("删除")
            }
        } else {
            list.add("删除")
        }
        operationPopupWindow.setItemList(list) {
            when (it) {
                "复制" -> {
                    // When content protection is on (copyStatus 1), copying is refused with a
                    // toast and nothing reaches the clipboard.
                    if (circleInfo.copyStatus == 1) {
                        toast(context, "圈子已开启内容保护，无法复制圈子内容")
                        return@setItemList
                    }
                    context.copyContent(content) {
                        showToast("已复制至剪贴板")
                    }
                }
                "删除" -> {
                    showDeleteCommentConfrimDialog(circleInfo.gid, cid, comId, position)
                }
            }
        }
        operationPopupWindow.show()
    }

    /**
     * Shows a confirmation dialog; the deletion request is sent only when the positive button is
     * pressed.
     */
    internal fun showDeleteCommentConfrimDialog(gid: Int, cid: Int, comId: Int, position: Int) {
        TwoBtnDialog().apply {
            transmit("提示", "此评论下所有回复都会被删除")
            negativeBtn("取消")
            positiveBtn("确认")
            setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
                override fun onPositive(dialog: BaseDialog) {
                    mPresenter.deleteComment(circleInfo.gid, cid, comId, position)
                }
            })
        }.show(this.context)
    }

    //==================== view list ===============================================================
    fun sortTypeChange(sortType: Int) {
        mPresenter.savePostSortType(circleInfo.gid, sortType)
        this.sortType = sortType
        mAdapter?.apply {
            this.sortType = sortType
        }
        mAdapter?.apply {
            headerData!!.indexSortType = sortType
            this.setHeaderDataToAdapter(headerData)
        }
        requestFirsPage()
    }

    /**
     * After the circle's plate menu changes, the page is told the plate id now at its index; a
     * different id replaces this page's plate and, once the list exists, reloads its first page.
     */
    fun setShowType(plateId: Int) {
        // An unchanged id does nothing, so the list is not reloaded needlessly.
        if (plateB.plateId == plateId) return
        // Only the id changes; the earlier plate name is kept.
        plateB = PlateB(plateId, plateB.plateName)
        // Before the first lazy load the list is not built, so the new plate is just stored and
        // used by that later load.
        if (listDelegate != null) requestFirsPage()
    }

    /**
     * Returns false, so no caller here ever takes an expired-circle branch.
     */
    fun isCircleExpire(): Boolean {
        return false
    }

    /**
     * Always asks for the delegate's default page. For example, a sortType equal to BY_HOT's type
     * is sent as 3, and an unknown value falls back to 1.
     */
    fun requestFirsPage(needLoadingAnim: Boolean = true) {
        /*
  排序规则 1为发布时间 2为回复时间 3为热度；默认1
   */
        val sortTyp = when (sortType) {
            CircleDetailSortPopupWindow.POST_SORT_TYPE.BY_PUBLISH_TIME.type -> 1
            CircleDetailSortPopupWindow.POST_SORT_TYPE.BY_REPLY_TIME.type -> 2
            CircleDetailSortPopupWindow.POST_SORT_TYPE.BY_HOT.type -> 3
            else -> 1
        }

        mPresenter.getPostList(
            circleInfo.gid, plateB.plateId,
            listDelegate!!.defaultPage, listDelegate!!.mPageSize,
            sortType = sortTyp, needLoadingAnim = needLoadingAnim, isGood = isGood
        )
    }

    private fun requestNextPage() {
        // An empty list has no last item to use as a cursor, so no next page is requested.
        if (mAdapter!!.dataList.isEmpty()) return

        /*
排序规则 1为发布时间 2为回复时间 3为热度；默认1
*/
        val sortTyp = when (sortType) {
            CircleDetailSortPopupWindow.POST_SORT_TYPE.BY_PUBLISH_TIME.type -> 1
            CircleDetailSortPopupWindow.POST_SORT_TYPE.BY_REPLY_TIME.type -> 2
            CircleDetailSortPopupWindow.POST_SORT_TYPE.BY_HOT.type -> 3
            else -> 1
        }

        // Paging continues from the last loaded post rather than from a row offset.
        val lastItem = mAdapter!!.dataList.last()

        // Publish-time sorting (1) uses the post's time as the cursor; reply-time (2) and hot (3)
        // both use vitalityTime.
        val sortValue = if (sortTyp == 1) lastItem.time else lastItem.vitalityTime

        mPresenter.getPostList(
            circleInfo.gid,
            plateB.plateId,
            listDelegate!!.mPage,
            listDelegate!!.mPageSize,
            count,
            sortTyp,
            sortValue,
            isGood = isGood
        )
    }

    fun modifyTotalCount(count: Int) {
        this.count = count
    }

    fun refreshItem(item: PostItemB, position: Int) {
        mAdapter?.refreshItem(item, position)
    }


    /**
     * Removing the last row leaves an empty list, so page one is requested again.
     */
    fun deleteItem(position: Int) {
        mAdapter?.apply {
            removeItem(position)
        }

        if (mAdapter?.dataList?.size == 0) {
            requestFirsPage()
        }
    }

    /**
     * Link, description, thumbnail and title are computed once when the dialog opens and are
     * shared by every share target.
     */
    private fun getSahreActiobListener(item: PostItemB, position: Int): SharePostDialog.OnShareActionListener {
        val sharePost = WebStatics.getSharePost(circleInfo.gid, item.cid)
        val description = "来自 " + UserCenter.getUserInfo()?.nickname + " 「" + circleInfo.name + "」的分享"
        // Type 1 posts use their own photo; any other type uses the reply photo.
        val thumb = if (item.type == 1) item.photoUrl else item.replyPhotoUrl
        val title: String = when {
            // Voice posts get a fixed placeholder title, long texts use their title, and all
            // others use the content with HTML tags removed.
            item.isSound == 1 -> "[语音消息，请到app内查看]"
            item.isLongText == 1 -> item.title
            else -> item.content.cleanHtmlTag().toString()
        }

        return object : SharePostDialog.OnShareActionListener {
            override fun shareToFriend(postItem: PostItemB?) {
                ShareCenter.shareWeb(
                    context as BaseActivity,
                    sharePost,
                    title,
                    description,
                    thumb,
                    SHARE_MEDIA.WEIXIN
                )
            }

            override fun shareToCircle(postItem: PostItemB?) {
                ShareCenter.shareWeb(
                    context as BaseActivity,
                    sharePost,
                    title,
                    description,
                    thumb,
                    SHARE_MEDIA.WEIXIN_CIRCLE
                )
            }

            override fun shareToWeibo(postItem: PostItemB?) {
                var titleCut = title
                // Only the Weibo text is shortened: for an 80-character title it carries the first
                // 50 characters plus an ellipsis, while the full title is still passed as title.
                if (titleCut.length > 50) {
                    titleCut = title.substring(0, 50) + "……"
                }
                val weiboText = "#示例社区精华帖分享# $titleCut @示例社区App"
                ShareCenter.shareWebWithText(
                    context as BaseActivity,
                    sharePost,
                    title,
                    description,
                    thumb,
                    SHARE_MEDIA.SINA,
                    weiboText
                )
            }


            override fun shareToGenerateImage(postItem: PostItemB?) {
                // The full post is fetched first; the callback then opens the article or post
                // share screen depending on isLongText.
                mPresenter.getOnePostDetailForShare(circleInfo.gid, postItem!!.cid) { entity ->
                    if (postItem.isLongText == 1) {
                        UIHelper.gotoShareArticleActivity(context, entity, circleInfo)
                    } else {
                        UIHelper.gotoSharePostActivity(context, entity, circleInfo)
                    }
                }
            }

            override fun copyLink(postItem: PostItemB?) {
                context.copyContent(sharePost) {
                    showToast("已复制至剪贴板")
                }
            }
        }
    }

    private fun getPostActionListener(item: PostItemB, position: Int): SharePostDialog.OnPostOperationListener {
        return object : SharePostDialog.OnPostOperationListener {
            override fun edit(postItem: PostItemB) {
                // Type 2 posts are edited by first fetching their original reply data from the
                // presenter; other posts open the publish editor prefilled with the post.
                if (postItem.type == 2) {
                    mPresenter.getOriginReplyData(postItem.cid)
                } else {
                    UIHelper.gotoEditPublish(context as Activity, circleInfo, postItem)
                }
            }

            override fun top(postItem: PostItemB) {
                // Pin, collect and select flip the flag: 0 sends 1 and any other value sends 0,
                // together with the row position.
                mPresenter.setTop(circleInfo.gid, postItem, if (postItem.isTop == 0) 1 else 0, position)

            }

            override fun changeTopic(postItem: PostItemB) {
                mPresenter.getMovePlate(circleInfo.gid, postItem, position)

            }

            override fun block(postItem: PostItemB) {
                this@CircleDetailFragment.block(postItem)
            }

            override fun collect(postItem: PostItemB) {
                mPresenter.collect(postItem, if (postItem.isCollect == 0) 1 else 0, position)
            }

            override fun select(postItem: PostItemB) {
                mPresenter.setSelection(circleInfo.gid, postItem, if (postItem.isGood == 0) 1 else 0, position)
            }

            override fun report(postItem: PostItemB) {
                UIHelper.gotoReportActivity(context, circleInfo.gid, postItem.cid)
            }

            override fun delete(postItem: PostItemB) {
                // The post is deleted only after the confirmation dialog's positive button.
                NormalHintDialog()
                    .transmitMessage(getString(R.string.dialog_delete_post))
                    .show(context)
                    .setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
                        override fun onPositive(dialog: BaseDialog) {
                            mPresenter.delete(circleInfo.gid, postItem, position)
                        }
                    })
            }
        }
    }

    internal fun block(postItem: PostItemB) {
        val circleId = circleInfo.gid
        // Type 1 posts block their author; other types block the reply's author, and the nickname
        // shown is chosen the same way.
        val uid = if (postItem.type == 1) postItem.uid else postItem.replyUid
        val nickname = if (postItem.type == 1) postItem.nickname else postItem.replyNickname
        val content = "确定要将 $nickname 拉黑？" +
                "拉黑后该用户所发表的内容仅其个人可见，不会骚扰到其他成员"
        NormalHintDialog()
            .transmitMessage(content)
            .setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
                override fun onPositive(dialog: BaseDialog) {
                    mPresenter.block(circleId, uid)
                }
            })
            .show(context)
    }

    /**
     * Updates the row locally. A like prepends the current user's entry and raises likeCnt, e.g. 5
     * to 6. An unlike removes every entry with the user's uid but lowers the count by only one.
     */
    fun refreshLikeStatus(position: Int, likeStatus: Int) {
        val item = mAdapter!!.getItem(position)
        item.isLike = likeStatus
        if (item.isLike == 1) {
            val likeB = PostItemB.LikeB()
            likeB.nickname = circleInfo.myNickname
            likeB.uid = UserCenter.getUserInfo()!!.uid
            item.likeList.add(0, likeB)
            item.likeCnt = item.likeCnt + 1
        } else {
            val tempList = ArrayList<PostItemB.LikeB>()
            for (like in item.likeList) {
                if (like.uid != UserCenter.getUserInfo()!!.uid) {
                    tempList.add(like)
                }
            }
            item.likeList = tempList
            item.likeCnt = item.likeCnt - 1
        }

        // Set so the adapter can play the like animation when the row is redrawn.
        item.startGoodAnim = true
        refreshItem(item, position)
    }

    /**
     * The size value is not used; every row is redrawn and picks up the current setting.
     */
    fun onFontSizeChange(currentFontSize: Int) {
        mAdapter?.refreshAllItem()
    }

    fun scrollToTop() {
        mRecyclerView.scrollToPosition(0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful publish reloads page one; any other result is forwarded to whichever
        // comment or answer dialog is still open, since those were started from this fragment.
        if (requestCode == Const.INTENT_TO_PUBLISH && resultCode == Activity.RESULT_OK) {
            requestFirsPage()
        } else {
            commendialog?.onActivityResult(requestCode, resultCode, data)
            editAnswerDialog?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Every row with this cid is refreshed by its index. needCommon selects getPostOne; otherwise
     * refreshPostItemData is used.
     */
    fun refreshPostItem(cid: Int, needCommon: Boolean) {
        mAdapter?.dataList?.forEachIndexed { index, postItemB ->
            if (postItemB.cid == cid) {
                if (needCommon) {
                    mPresenter.getPostOne(postItemB.gid, postItemB.cid, index)
                } else {
                    mPresenter.refreshPostItemData(postItemB.gid, postItemB.cid, index)
                }
            }
        }
    }

    /**
     * Returns the first visible row, but positions 0 and 2 are returned as they are. For other
     * rows, if the bottom edge is in the upper half of the screen (e.g. bottom at 900 on a
     * 2000-pixel display), the next position is returned. If the view cannot be found, it returns
     * 0.
     */
    fun getCurrentPosition(): Int {
        var position = (mRecyclerView?.getLayoutManager() as LinearLayoutManager).findFirstVisibleItemPosition()
        if (position != 0 && position != 2) {
            //获取第一个可见的view
            val lastChildView = (mRecyclerView?.getLayoutManager() as LinearLayoutManager).findViewByPosition(position)
                ?: return 0
            //获取该view底部在屏幕上的位置
            val location = IntArray(2)
            lastChildView.getLocationOnScreen(location)
            val lastChildBottom = location[1] + lastChildView.getMeasuredHeight()
            val windowManager = (context as Activity).windowManager
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val height = outMetrics.heightPixels

            //底部已在屏幕上半部分时取下一项
            if (lastChildBottom <= height / 2) {
                position++
            }
        }
        return position
    }

    fun showChangeTopicDialog(plates: ArrayList<PlateB>, postItem: PostItemB) {
        // Only custom plates (isCustom 1) are offered as move targets; after a move the post is
        // refreshed without reloading its comments.
        val customPlate = plates.filter { plateB -> plateB.isCustom == 1 }
        val changeTopicDialog =
            ChangeTopicDialog(ArrayList(customPlate), circleInfo.gid, postItem.cid) { plateB ->
                refreshPostItem(postItem.cid, false)
            }
        changeTopicDialog.show(context)
    }

    fun loadTopItemSize(size: Int) {
        mAdapter?.topItemSize = size
    }

    override fun onViewPageVisible() {
        onListScrollListener?.invoke(isListTop())
    }

    /**
     * canScrollVertically(-1) is false when the list cannot scroll further up, which is taken to
     * mean it is at the top.
     */
    private fun isListTop(): Boolean {
        return !mRecyclerView.canScrollVertically(-1)
    }

    fun setPostCount(count: Int) {
        // The count is stored as a string in the header and requires headerData to already be set.
        if (plateB.plateId == 1) {//只有全部版需要该逻辑
            mAdapter?.apply {
                headerData!!.postCnt = count.toString()
                this.setHeaderDataToAdapter(headerData)
            }
        }
    }

    fun getPostCnt(): String {
        // Returns an empty string until the adapter exists.
        return mAdapter?.getPostCnt() ?: ""
    }

    fun getPostDataList(): ArrayList<PostItemB>? {
        return mAdapter?.dataList
    }

    fun getCurrentPage(): Int? {
        return listDelegate?.mPage
    }

    fun getListState(): BaseRecyclerWithFooterAdapter.State? {
        return mAdapter?.mState
    }

    fun getTotalCount(): Int? {
        return mAdapter?.totalCount
    }

    /**
     * Events for other circles are ignored; only this fragment's circleInfo field is replaced, and
     * the adapter and presenter are not updated here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshCircleInfo(eventB: RefreshCircleInfoEventB) {
        if (eventB.circleInfo.gid == circleInfo.gid) {
            circleInfo = eventB.circleInfo
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshPlantCircleInfo(eventB: RefreshPlanteCircleInfoEventB) {
        if (eventB.circleInfo.gid == circleInfo.gid) {
            circleInfo = eventB.circleInfo
        }
    }
}
