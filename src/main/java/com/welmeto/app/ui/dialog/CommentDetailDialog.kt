/*
 * Shows one comment and its replies in a bottom-up dialog, loading them from the remote post
 * repository by the circle gid, cid and comId that newInstance puts in the arguments. The fetched
 * comment becomes the adapter header and its subComList fills the list through RecyclerDelegate;
 * pull-to-refresh, a finished reply and a deleted reply all reload through getCommentDetail. Like,
 * delete, copy and reply actions arrive as adapter callbacks. After a change, a trimmed copy of
 * the comment goes back to the caller through updateItemListener, or deleteListener fires, keyed
 * by the "position" argument. Request subscriptions are kept in one CombineDisposable that is
 * disposed on dismiss.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.post.CommentItemB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.copyContent
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.toastFail
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.interfaces.CommentDialogInterface
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.origin.list.refresh.PullRefreshLayoutImpl
import com.welmeto.app.type.ROLE
import com.welmeto.app.ui.adapter.CommentDetailAdapter
import com.welmeto.app.ui.popupwindow.OperationPopupWindow
import com.welmeto.app.view.dialog.CommentDialog
import com.welmeto.app.view.dialog.TwoBtnDialog

import io.reactivex.disposables.Disposable

/**
 * Create it only through newInstance: onCreateDialog, getCommentDetail and the listener paths read
 * circleInfo, cid, comId and position from arguments with !!.
 */
class CommentDetailDialog : BottomUpDialog() {

    /**
     * Read from the "cid" argument in onCreateDialog and passed to getCommentOne and to
     * CommentDialog when replying.
     */
    private var cid: Int = 0
    /**
     * Set in onCreateDialog before initView runs, because initList dereferences it for gid; its
     * userRole, copyStatus and isPromptExpire gate delete, copy and commenting.
     */
    internal var circleInfo: CircleInfoB? = null

    private lateinit var mAdapter: CommentDetailAdapter
    private lateinit var listDelegate: RecyclerDelegate<CommentItemB, CommentItemB.SubComListBean>
    /**
     * Receives the "position" argument and the copy built by deliveryCommentDetailData, after a
     * like or a silent reload.
     */
    var updateItemListener: ((position: Int, commentData: CommentItemB) -> Unit)? = null
    /**
     * Invoked with the "position" argument only when the top-level comment itself is deleted, just
     * before the dialog dismisses.
     */
    var deleteListener: ((position: Int) -> Unit)? = null

    override fun getTagName(): String = "CommentDetailDialog"

    /**
     * Holds subscriptions under string keys ("getCommentDetail", "likeComment") so onDismiss can
     * dispose them together.
     */
    private val combineDisposable = CombineDisposable()

    /**
     * Arguments are read before initView because initList needs circleInfo!!.gid to build the
     * adapter.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        this.isCancelable = true
        circleInfo = arguments!!.getSerializable("circleInfo") as CircleInfoB
        cid = arguments!!.getInt("cid")
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_comment_detail, null)
        initView(view as ViewGroup)
        builder.setView(view)
        val dialog = builder.show()
        return dialog
    }

    override fun onStart() {
        super.onStart()
        //获取dialog
        val dialog = dialog
        val window = dialog?.window
        //获取dialog布局
        val params = window?.attributes
        // Full-height window so the sheet covers the screen vertically.
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        //设置dialog大小
        if (params != null) {
            window?.attributes = params
        }

        //沉浸式状态栏
        if (Build.VERSION.SDK_INT >= 21) {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window?.statusBarColor = Color.TRANSPARENT
        }

        // Fetches only while no header is set, so a later onStart after the data loaded does not
        // refetch; pull-to-refresh covers manual reloads.
        if (mAdapter.headerData == null) {
            getCommentDetail()
        }
    }

    private fun initView(contentView: ViewGroup) {
        initList(contentView)
        contentView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            this@CommentDetailDialog.dismiss()
        }
        contentView.findViewById<TextView>(R.id.tv_post_comment).setOnClickListener {
            // The bottom reply button replies to the header comment and does nothing until the
            // header has loaded.
            mAdapter.headerData?.apply {
                showCommentDialog(this.comId, this.fromNickname, this.fromUid)
            }
        }
    }


    private fun initList(contentView: ViewGroup) {
        mAdapter = CommentDetailAdapter(contentView.context, circleInfo!!.gid, circleInfo)
        mAdapter.hideFooter()

        listDelegate = RecyclerDelegate(
            context = contentView.context,
            multiStateView = contentView.findViewById(R.id.mMultiStateView),
            refreshLayout = PullRefreshLayoutImpl(contentView.findViewById(R.id.mRefreshLayout)),
            recyclerView = contentView.findViewById(R.id.mRecyclerView),
            adapter = mAdapter
        )
        listDelegate.setOnRecyclerDelegateActionListener(object : RecyclerDelegate.OnRecyclerDelegateActionListener {
            override fun beginHeaderRefreshing() {
                getCommentDetail()
            }

            // Left empty: getCommentOne returns all replies in one response and loadFirstPage is
            // the only loader, which fits the hidden footer.
            override fun beginLoadNextPage() {
            }
        })

        // A header action simply closes the dialog.
        mAdapter.onHeaderViewActionListener = {
            this@CommentDetailDialog.dismiss()
        }

        // The adapter supplies both targetComid and parentComid; deleteComment compares them to
        // tell the top comment from a reply.
        mAdapter.onCommentOperationListener = { fromUid, targetComid, parentComid, content, position, operationPopupWindow ->
            showCommentOperationDialog(content, fromUid, parentComid, targetComid, position, operationPopupWindow)
        }

        mAdapter.onCommentLikeListener = { comId, isLike, position ->
            likeComment(comId, isLike, position)
        }

        // Tapping a reply row opens the reply box addressed to that reply's author.
        mAdapter.setOnItemClick { item, position ->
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
        // Builds the menu from at most two entries: copy only for non-empty content, delete for
        // the author or a circle admin. Example: someone else's empty comment seen by a non-admin
        // gives an empty list.
        val operationList = ArrayList<String>()
        if (!TextUtils.isEmpty(content)) {
            operationList.add("复制")
        }
        //自己的评论或管理员可删除
        if (fromUid != UserCenter.getUserInfo()!!.uid) {
            if (ROLE.isAdmin(this.circleInfo?.userRole)) {
                operationList.add("删除")
            }
        } else {
            operationList.add("删除")
        }

        operationPopupWindow.setItemList(operationList) { flagItem ->
            when (flagItem) {
                "复制" -> {
                    // copyStatus 1 blocks copying and shows a toast instead of touching the
                    // clipboard.
                    if (circleInfo?.copyStatus == 1) {
                        toast(context, "圈子已开启内容保护，无法复制圈子内容")
                    } else {
                        context?.copyContent(content) {
                            toast(context, "已复制至剪贴板")
                        }
                    }
                }
                "删除" -> {
                    // Deletion needs confirmation; only the positive button calls deleteComment,
                    // and the prompt warns that replies under the comment go too.
                    val dialog = TwoBtnDialog().apply {
                        transmit("提示", "此评论下所有回复都会被删除")
                        negativeBtn("取消")
                        positiveBtn("确认")
                        setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
                            override fun onPositive(dialog: BaseDialog) {
                                this@CommentDetailDialog.deleteComment(parentComid, targetComid)
                            }
                        })
                    }
                    dialog.show(context!!)
                }
            }
        }
        operationPopupWindow.show()
    }

    /**
     * Returns true when circleInfo is null or isPromptExpire is 0 or 1; any other value, e.g. 2,
     * shows a failure toast and returns false.
     */
    private fun checkCommentPermission(): Boolean {
        if (circleInfo == null) {
            return true
        }
        return when (circleInfo!!.isPromptExpire) {
            0, 1 -> {
                true
            }
            else -> {
                toastFail(context, "续费后才能参与圈内互动")
                false
            }
        }
    }

    /**
     * Checks run in order, permission first and then self-reply, before a CommentDialog is built
     * with gid, cid, -1 and the target comment.
     */
    private fun showCommentDialog(comId: Int, comUser: String?, comUserId: Int) {
        if (!checkCommentPermission()) {
            return
        }

        // With no logged-in user the self-reply check is skipped.
        if (UserCenter.getUserInfo() != null && comUserId == UserCenter.getUserInfo()!!.uid) {
            toast(context, "不能回复自己的评论")
            return
        }
        val dialog = CommentDialog().constructRequest(circleInfo!!.gid, cid, -1, comId, comUser)
            .show(context!!) as CommentDialog
        // A finished reply triggers a silent reload that also pushes the new header to the caller
        // and scrolls to the newest row.
        dialog.onCommentFinishListener = { _, _ -> getCommentDetail(true, true) }
        (context as CommentDialogInterface).setCommenDialog(dialog)
    }

    /**
     * updateItem true means a silent reload with no refresh animation that forwards the header
     * through deliveryCommentDetailData; needScrollToBottom scrolls to the last adapter position.
     */
    private fun getCommentDetail(updateItem: Boolean = false, needScrollToBottom: Boolean = false) {
        val gid = circleInfo!!.gid
        // Always the comId from the arguments, so the dialog reloads the original comment even
        // after replying to a reply.
        val comId = arguments!!.getInt("comId")

        RepositoryFactory.remote().post()
            .getCommentOne(gid, cid, comId, 1)
            .subscribe(object : OnRequestObserver<CommentItemB>() {
                override fun onSucceed(result: CommentItemB?): Boolean {
                    dialog?.findViewById<TextView>(R.id.tv_replay_count)
                        ?.apply {
                            text = "${result!!.subCommentCnt}条回复"
                        }
                    // The replies are loaded before the header is set; refreshLikeStatus later
                    // edits this same header object in place.
                    listDelegate.loadFirstPage(result!!.subComList, false)
                    mAdapter.setHeaderDataToAdapter(result)

                    if (updateItem && mAdapter.headerData != null) {
                        deliveryCommentDetailData(mAdapter.headerData!!)
                    }

                    if (needScrollToBottom) {
                        // itemCount - 1 is the last adapter index, e.g. 6 items scroll to index 5.
                        listDelegate.recyclerView.smoothScrollToPosition(mAdapter.itemCount - 1)
                    }

                    return super.onSucceed(result)
                }

                override fun onStart(disposable: Disposable) {
                    // Registered so that dismissing the dialog disposes an in-flight fetch.
                    combineDisposable.addDisposable("getCommentDetail", disposable)
                    if (!updateItem) {
                        listDelegate.beginRefreshAnimation()
                    }
                }

                override fun onFinish() {
                    if (!updateItem) {
                        listDelegate.endRefreshAnimation()
                    }
                }
            })
    }

    /**
     * Updates local state after the server accepted a like; position -1 means the header, any
     * other value indexes subComList. Example: likeCnt 4 with isLike true becomes 5 and isLike 1.
     */
    fun refreshLikeStatus(position: Int, isLike: Boolean) {
        val commentData = mAdapter.headerData as CommentItemB
        if (position == -1) {
            commentData!!.isLike = if (isLike) 1 else 0
            commentData!!.likeCnt = if (isLike) commentData!!.likeCnt + 1 else commentData!!.likeCnt - 1

            commentData!!.needGoodAnim = true
            mAdapter.setHeaderDataToAdapter(commentData)
        } else {
            val subList = commentData.subComList

            subList!![position].isLike = if (isLike) 1 else 0
            subList[position].likeCnt = if (isLike) subList[position].likeCnt + 1 else subList[position].likeCnt - 1

            subList!![position].needGoodAnim = true
            // Rebinds the whole reply list, which is the list just mutated in place.
            listDelegate.loadFirstPage(commentData.subComList, false)
        }

        // Both branches forward the updated comment to the caller.
        deliveryCommentDetailData(commentData)
    }

    private fun deliveryCommentDetailData(commentData: CommentItemB) {
        // Parsing the Gson output of toJson gives a separate object, so changing its subComList
        // and moreSubComment leaves the adapter header untouched.
        val finalCommentData = Gson().fromJson(commentData.toJson(), CommentItemB::class.java)
        // Example: subCommentCnt 5 keeps the first two replies and sets moreSubComment 1;
        // subCommentCnt 2 keeps the parsed list and sets 0.
        if (finalCommentData.subCommentCnt > 2) {
            finalCommentData.subComList = commentData.subComList?.subList(0, 2)
            finalCommentData.moreSubComment = 1
        } else {
            finalCommentData.moreSubComment = 0
        }
        updateItemListener?.apply {
            // Falls back to 0 when no position was passed.
            val position = arguments!!.getInt("position", 0)
            this.invoke(position, finalCommentData)
        }
    }

    fun deleteComment(parentComid: Int, targetComid: Int) {
        val body = RequestBodyHelper()
            .addRaw("comId", targetComid)
            .builder()
        RepositoryFactory.remote().post()
            .deleteComment(body)
            .subscribe(object : OnRequestObserver<BaseB>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    // Equal ids mean the top comment itself was deleted, so the caller is told and
                    // the dialog closes; otherwise a reply went and a silent reload refreshes the
                    // list and the caller's copy.
                    if (parentComid == targetComid) {
                        deleteListener?.apply {
                            val position = arguments!!.getInt("position", 0)
                            this.invoke(position)
                        }
                        this@CommentDetailDialog.dismiss()
                    } else {
                        getCommentDetail(true, false)
                    }
                    return super.onSucceed(result)
                }
            })
    }

    /**
     * Gated by checkCommentPermission, then sends status "1" to like or "0" to unlike, and updates
     * counts locally via refreshLikeStatus on success.
     */
    fun likeComment(comId: Int, isLike: Boolean, position: Int) {
        if (!checkCommentPermission()) {
            return
        }

        // Returns without a request unless combineDisposable reports the "likeComment" key as
        // disposable.
        if (!combineDisposable.isDisposable("likeComment")) {
            return
        }
        val body = RequestBodyHelper()
            .addRaw("comId", comId)
            .addRaw("status", if (isLike) "1" else "0")
            .builder()
        RepositoryFactory.remote().post()
            .likeOrNotComment(body)
            .subscribe(object : OnRequestObserver<BaseB>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    refreshLikeStatus(position, isLike)
                    return true
                }

                override fun onStart(disposable: Disposable) {
                    combineDisposable.addDisposable("likeComment", disposable)
                }
            })
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Disposes the tracked subscriptions before the base dismiss handling runs.
        combineDisposable.dispose()
        super.onDismiss(dialog)
    }

    companion object {
        /**
         * position is the comment's index in the caller's list and is only echoed back through
         * updateItemListener and deleteListener.
         */
        fun newInstance(circleInfoB: CircleInfoB, cid: Int, comId: Int, position: Int): CommentDetailDialog {
            val dialog = CommentDetailDialog()
            val bundle = Bundle()
            bundle.putSerializable("circleInfo", circleInfoB)
            bundle.putInt("cid", cid)
            bundle.putInt("comId", comId)
            bundle.putInt("position", position)
            dialog.arguments = bundle
            return dialog
        }
    }
}
