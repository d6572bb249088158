/*
 * Shows the detail page of a post or question with its comment list, using fields such as post,
 * circleInfo, gid, cid, mAdapter and listDelegate that it inherits from BasePostDetailActivity.
 * getPostData asks the presenter for post info, and loadPostInfo takes a loaded PostItemB, stores
 * it in post, fills the adapter header, and then either requests the first comment page or
 * disables paging. initAdapter wires adapter callbacks to presenter calls and comment dialogs, so
 * it must run before loadPostInfo touches mAdapter. The two listener factories build the post
 * operation menu and the share actions for a given PostItemB.
 */
package com.welmeto.app.ui.activity

import android.widget.FrameLayout
import android.widget.LinearLayout
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.sharesdk.ShareCenter
import com.pelvovel.universalib.ktx.cleanHtmlTag
import com.pelvovel.universalib.ktx.copyContent
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.umeng.socialize.bean.SHARE_MEDIA
import com.welmeto.app.R
import com.welmeto.app.interfaces.ChangeFontSizeInterface
import com.welmeto.app.interfaces.CommentDialogInterface
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.list.RecyclerDelegate
import com.welmeto.app.ui.activity.presenter.PostDetailPresenterImpl
import com.welmeto.app.ui.adapter.CommentListAdapter
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.utils.WebStatics
import com.welmeto.app.view.dialog.CommentDialog
import com.welmeto.app.view.dialog.NormalHintDialog
import com.welmeto.app.view.dialog.SharePostDialog

/**
 * 帖子详情
 */
class PostDetailActivity : BasePostDetailActivity<PostDetailActivity, PostDetailPresenterImpl, CommentListAdapter>(), ChangeFontSizeInterface, CommentDialogInterface {

    override fun initIntentVariable() {
        // When the "isAskAgain" extra is true, the comment bar is hidden and an ask-again button
        // takes its place; the extra defaults to false, so the screen is unchanged without it.
        if (intent.getBooleanExtra("isAskAgain", false)) {
            findViewById<LinearLayout>(R.id.cl_comment).gone()
            findViewById<FrameLayout>(R.id.fl_ask_again).visible()
            findViewById<FrameLayout>(R.id.fl_ask_again).setOnClickListener {
                // circleInfo and post are copied into locals so the null checks can smart-cast; if
                // either is still null when clicked, the click does nothing.
                val circleInfo = circleInfo
                val tempPost = post
                if (circleInfo != null && tempPost != null) {
                    UIHelper.gotoEditPublish(this@PostDetailActivity, circleInfo, tempPost, tempPost.replyUid)
                }
            }
        }

    }

    override fun getPostData(cid: Int, gid: Int, needCleanComId: Boolean) {
        mPresenter.getPostInfo(cid, gid, needCleanComId)
    }

    override fun initAdapter() {
        // The extra defaults to false when absent and is handed to the adapter unchanged.
        val canEnterCircle = intent.getBooleanExtra("canEnterCircle", false)
        mAdapter = CommentListAdapter(
                context,
                { price, isAnonymous, onRequestSuccess -> mPresenter.submitReward(post!!, price, isAnonymous, onRequestSuccess) },
                { sortTag -> showSelectSortWindow(sortTag) },
                canEnterCircle
        )
        mAdapter.needLongClickShake = false
        mAdapter.gid = this.gid
        // A null bean makes the reply target the top-level comment, using parent's ids and a
        // nickname that must be non-null; otherwise the reply targets the sub-comment bean.
        mAdapter.onItemCommentListener = { parent, bean, position ->
            if (bean == null) {
                showCommentDialog(parent.comParentId, parent.comId, parent.fromNickname!!, position)
            } else {
                showCommentDialog(bean.comParentId, bean.comId, bean.fromNickname, position)
            }

        }
        mAdapter.onCommentGoodListener = { comid, subComId, goodNum ->
            if (checkCommentPermission()) {
                mPresenter.likeComment(cid, gid, comid, subComId, goodNum)
            }
        }
        mAdapter.onSubCommentOperationListener = { subComId, comId, position, content, comUid, operationPopupWindow ->
            showCommentOperationDialog(content, subComId, comId, position, comUid, operationPopupWindow)
        }
        // This listener supplies no position, so comId is passed in the position argument as well.
        mAdapter.onCommentOperationListener = { subComId, comId, content, comUid, operationPopupWindow ->
            showCommentOperationDialog(content, subComId, comId, comId, comUid, operationPopupWindow)
        }
        mAdapter.onItemActionClickListener = object : CommentListAdapter.OnItemActionClickListener {
            override fun likeList(cid: Int) {
                UIHelper.gotoLikeListActivity(context, gid, cid)
            }
        }

    }

    fun loadPostInfo(info: PostItemB, needCleanComId: Boolean = true) {
        // isDel == 1 opens an error page whose text depends on type: 2 gives the question-deleted
        // message and any other value the post-deleted one. The screen then closes and returns
        // before post is assigned.
        if (info.isDel == 1) {
            if (info.type == 2) {
                UIHelper.gotoErrorActivity(this, "提问已删除", R.drawable.ic_default_list_empty, "详情")
            } else {
                UIHelper.gotoErrorActivity(this, "帖子已删除", R.drawable.ic_default_list_empty, "详情")
            }

            onBackPressed()
            return
        }

        post = info
        mAdapter.setHeaderDataToAdapter(info)
        initShareAndLike(info)
        // A type-2 post with replyStatus 0 gets a delegate listener that ends pull-to-refresh at
        // once and ignores load-more, and no comments are requested. Otherwise comments load only
        // when isDel and isPersonal are both 0; for example, isPersonal 1 leaves the list
        // unrequested.
        if (info.type == 2 && info.replyStatus == 0) {
            listDelegate.setOnRecyclerDelegateActionListener(object : RecyclerDelegate.OnRecyclerDelegateActionListener {
                override fun beginHeaderRefreshing() {
                    listDelegate.endRefreshAnimation()
                }

                override fun beginLoadNextPage() {

                }
            })
            listDelegate.showHideFooter()
        } else {
            if (info.isDel == 0 && info.isPersonal == 0) {
                requestFirstPage(false, needCleanComId)
            }
        }

    }

    override fun getPostActionListener(item: PostItemB): SharePostDialog.OnPostOperationListener = object : SharePostDialog.OnPostOperationListener {
        override fun edit(postItem: PostItemB) {

            // Type-2 edits first fetch reply data through the presenter, while other types open
            // the editor directly and require circleInfo to be non-null.
            if (postItem.type == 2) {
                mPresenter.getOriginReplyData(postItem.cid)
            } else {
                var circleInfo = circleInfo!!
                UIHelper.gotoEditPublish(this@PostDetailActivity, circleInfo, postItem)
            }
        }

        override fun top(postItem: PostItemB) {
            // top, collect and select each flip a 0/1 flag: 0 sends 1, and any other value sends
            // 0.
            mPresenter.setTop(gid, postItem, if (postItem.isTop == 0) 1 else 0)
        }

        override fun changeTopic(postItem: PostItemB) {
            mPresenter.getMovePlate(circleInfo!!.gid, postItem)
        }

        override fun collect(postItem: PostItemB) {
            mPresenter.collect(postItem, if (postItem.isCollect == 0) 1 else 0)
        }

        override fun select(postItem: PostItemB) {
            mPresenter.setSelection(gid, postItem, if (postItem.isGood == 0) 1 else 0)
        }

        override fun report(postItem: PostItemB) {
            UIHelper.gotoReportActivity(context, gid, postItem.cid)
        }

        override fun block(postItem: PostItemB) {
            // Type 1 blocks the post's author; any other type blocks the replier through replyUid
            // and replyNickname.
            val uid = if (postItem.type == 1) postItem.uid else postItem.replyUid
            val nickname = if (postItem.type == 1) postItem.nickname else postItem.replyNickname
            NormalHintDialog().transmitMessage("确定要将 $nickname 拉黑？拉黑后该用户所发表的内容仅其个人可见，不会骚扰到其他成员")
                .setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
                    override fun onPositive(dialog: BaseDialog) {
                        mPresenter.block(gid, uid)
                    }
                }).show(this@PostDetailActivity)
        }

        override fun delete(postItem: PostItemB) {
            // The positive-button listener is attached to the dialog that show returns, after it
            // is already displayed.
            NormalHintDialog().transmitMessage(getString(R.string.dialog_delete_post)).show(context).setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
                override fun onPositive(dialog: BaseDialog) {
                    mPresenter.delete(gid, postItem)

                }
            })
        }


    }

    override fun getSahreActiobListener(item: PostItemB): SharePostDialog.OnShareActionListener {
        // The share values are computed once when the listener is built, so every share action
        // uses the same link, title, description and image path.
        val sharePost = WebStatics.getSharePost(gid, item.cid)
        // A null user or circle is interpolated into the text as "null".
        val description = "来自 ${UserCenter.getUserInfo()?.nickname} 「${circleInfo?.name}」的分享"
        val path = if (item.type == 1) item.photoUrl else item.replyPhotoUrl

        // Voice posts (isSound 1) share a fixed placeholder title; all others use the content with
        // HTML tags stripped.
        val title = if (item.isSound == 1) {
            "[语音消息，请到app内查看]"
        } else {
            item.content.cleanHtmlTag().toString()
        }

        return object : SharePostDialog.OnShareActionListener {
            override fun copyLink(postItem: PostItemB?) {
                copyContent(context, sharePost) {
                    showToast("已复制至剪贴板")
                }
            }

            override fun shareToFriend(postItem: PostItemB?) {
                ShareCenter.shareWeb(this@PostDetailActivity, sharePost, title, description, path, SHARE_MEDIA.WEIXIN)
            }

            override fun shareToCircle(postItem: PostItemB?) {
                ShareCenter.shareWeb(this@PostDetailActivity, sharePost, title, description, path, SHARE_MEDIA.WEIXIN_CIRCLE)
            }

            override fun shareToWeibo(postItem: PostItemB?) {
                // Only the Weibo text is shortened. A 70-character title becomes its first 50
                // characters plus "……", while the full title is still passed as the title
                // argument.
                val shortTitle = if (title.length > 50) {
                    title.substring(0, 50) + "……"
                } else {
                    title
                }
                val text = "#发现有价值的社群# $shortTitle @示例应用"
                ShareCenter.shareWebWithText(this@PostDetailActivity, sharePost, title, description, path, SHARE_MEDIA.SINA, text)
            }

            override fun shareToGenerateImage(postItem: PostItemB?) {
                // Returns silently when circleInfo is null, and postItem!! throws if the dialog
                // passes null.
                val circleInfo = circleInfo ?: return
                UIHelper.gotoSharePostActivity(context, postItem!!, circleInfo)
            }
        }
    }

    /**
     * Keeps the dialog in commendialog; passing null clears it.
     */
    override fun setCommenDialog(dialog: CommentDialog?) {
        commendialog = dialog
    }

}
