/*
 * Shows one article post with its comments. The ids read from the intent drive a presenter
 * request, and loadArticleInfo takes the returned post and fills the adapter header, the share and
 * like state, and the first comment page. Adapter callbacks send comment, like, reward, sort and
 * like-list actions back to the presenter, comment dialogs or other screens. Per-post listeners
 * built here back the share dialog and the post-operation menu.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.universalib.ktx.copyContent
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.pelvovel.sharesdk.ShareCenter
import com.umeng.socialize.bean.SHARE_MEDIA
import com.welmeto.app.R
import com.welmeto.app.interfaces.ChangeFontSizeInterface
import com.welmeto.app.interfaces.CommentDialogInterface
import com.welmeto.app.ktx.destroyWebView
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.ui.activity.presenter.ArticleDetailPresenter
import com.welmeto.app.ui.adapter.ArticleDetailAdapter
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.utils.WebStatics
import com.welmeto.app.view.dialog.CommentDialog
import com.welmeto.app.view.dialog.NormalHintDialog
import com.welmeto.app.view.dialog.SharePostDialog

/**
 * Description: 文章详情
 */
class ArticleDetailActivity :
    BasePostDetailActivity<ArticleDetailActivity, ArticleDetailPresenter, ArticleDetailAdapter>(),
    ChangeFontSizeInterface, CommentDialogInterface {

    /**
     * A gid or cid of -1 marks an id missing from the intent, and comId falls back to 0. Adding
     * the presenter as a lifecycle observer lets it follow this activity's lifecycle events.
     */
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        gid = intent.getIntExtra("gid", -1)
        cid = intent.getIntExtra("cid", -1)
        comId = intent.getIntExtra("comId", 0)
        plateType = intent.getSerializableExtra("plateType") as PlateB?
        lifecycle.addObserver(mPresenter)
    }

    override fun initIntentVariable() {

    }

    /**
     * needCleanComId passes through unchanged. loadArticleInfo takes a flag of the same name and
     * forwards it to requestFirstPage.
     */
    override fun getPostData(cid: Int, gid: Int, needCleanComId: Boolean) {
        mPresenter.getArticleInfo(cid, gid, needCleanComId)
    }

    /**
     * The reward lambda dereferences post with !!, so a reward submitted before loadArticleInfo
     * has stored a post throws.
     */
    override fun initAdapter() {
        val canEnterCircle = intent.getBooleanExtra("canEnterCircle", false)
        mAdapter = ArticleDetailAdapter(
            context,
            { price, isAnonymous, onRequestSuccess ->
                mPresenter.submitReward(post!!, price, isAnonymous, onRequestSuccess)
            },
            { showSelectSortWindow(it) },
            canEnterCircle
        )
        mAdapter.setNeedLongClickShake(false)
        // gid is copied by value here, so later changes to the activity's gid are not seen by the
        // adapter.
        mAdapter.gid = gid
        // A null bean means the tapped item is the parent comment itself, so the reply targets the
        // parent. In that case the parent's fromNickname must be non-null.
        mAdapter.onItemCommentListener = { parent, bean, position ->
            if (bean == null) {
                showCommentDialog(
                    parent.comParentId,
                    parent.comId,
                    parent.fromNickname!!,
                    position
                )
            } else {
                showCommentDialog(
                    bean.comParentId,
                    bean.comId,
                    bean.fromNickname,
                    position
                )
            }
        }
        mAdapter.onCommentGoodListener = { comId, parentId, like ->
            if (checkCommentPermission()) {
                // The like request is sent only when checkCommentPermission returns true.
                mPresenter.likeComment(cid, gid, comId, parentId, like)
            }
        }
        mAdapter.onSubCommentOperationListener = { comId, comParentId, replyId, content, uid, popupWindow ->
            showCommentOperationDialog(content, comId, comParentId, replyId, uid, popupWindow)
        }
        // Top-level comments open the same operation dialog as sub-comments, with pos filling both
        // the parent-id and reply-id arguments.
        mAdapter.onCommentOperationListener = { comId, pos, content, uid, window ->
            showCommentOperationDialog(content, comId, pos, pos, uid, window)
        }
        mAdapter.onItemActionClickListener = object :
            ArticleDetailAdapter.OnItemActionClickListener {
            override fun likeList(cid: Int) {
                UIHelper.gotoLikeListActivity(context, gid, cid)
            }
        }
    }

    /**
     * isDel 1 opens an error screen and then closes this activity. Any other value stores the post
     * and fills the header and share/like state. Comments are requested only when isDel is exactly
     * 0; for example, isDel 2 shows the header but loads no comments.
     */
    fun loadArticleInfo(info: PostItemB, needCleanComId: Boolean = true) {
        if (info.isDel == 1) {
            UIHelper.gotoErrorActivity(this, "文章已删除", R.drawable.ic_default_list_empty, "详情")
            onBackPressed()
        } else {
            post = info
            mAdapter.setHeaderDataToAdapter(info)
            initShareAndLike(info)
            if (info.isDel == 0)
                requestFirstPage(false, needCleanComId)
        }
    }

    override fun getSahreActiobListener(item: PostItemB): SharePostDialog.OnShareActionListener {
        // The url, description, avatar and title are fixed once, when the listener is built. Each
        // share action reuses them instead of reading postItem.
        val url = WebStatics.getSharePost(gid, item.cid)
        val desc = "来自 ${UserCenter.getUserInfo()?.nickname} 「${circleInfo?.name}」的分享"
        // A type 1 post uses photoUrl for the avatar; any other type uses replyPhotoUrl.
        val avatar = if (item.type == 1) item.photoUrl else item.replyPhotoUrl
        val title = item.title
        return object : SharePostDialog.OnShareActionListener {
            override fun copyLink(postItem: PostItemB?) {
                context.copyContent(url) {
                    showToast("已复制至剪贴板")
                }
            }

            override fun shareToFriend(postItem: PostItemB?) {
                ShareCenter.shareWeb(this@ArticleDetailActivity, url, title, desc, avatar, SHARE_MEDIA.WEIXIN)
            }

            override fun shareToCircle(postItem: PostItemB?) {
                ShareCenter.shareWeb(this@ArticleDetailActivity, url, title, desc, avatar, SHARE_MEDIA.WEIXIN_CIRCLE)
            }

            override fun shareToWeibo(postItem: PostItemB?) {
                // For example, a 60-character title keeps its first 50 characters plus an
                // ellipsis. A title of 50 characters or fewer is used whole.
                val titleWeibo = if (title.length > 50) title.substring(0, 50) + "……" else title
                val weiboText = "#晨星社精华帖分享# $titleWeibo @晨星社App"
                ShareCenter.shareWebWithText(
                    this@ArticleDetailActivity,
                    url, title, desc, avatar,
                    SHARE_MEDIA.SINA, weiboText
                )
            }

            override fun shareToGenerateImage(postItem: PostItemB?) {
                // Image sharing does nothing while circleInfo is null.
                circleInfo?.let {
                    UIHelper.gotoShareArticleActivity(context, postItem!!, it)
                }
            }
        }
    }

    override fun getPostActionListener(item: PostItemB): SharePostDialog.OnPostOperationListener {
        return object : SharePostDialog.OnPostOperationListener {
            override fun edit(postItem: PostItemB) {
                UIHelper.gotoEditPublish(this@ArticleDetailActivity, circleInfo!!, postItem)
            }

            override fun top(postItem: PostItemB) {
                // Each toggle here sends 1 when the flag is 0 and sends 0 for any other value. The
                // collect and select actions below work the same way.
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
                // For type 1 the post author is blocked; otherwise the reply's author is. uid is
                // captured before the dialog opens, so the positive button blocks that user.
                val uid: Int = if (postItem.type == 1) postItem.uid else postItem.replyUid
                val content =
                    "确定要将 ${if (postItem.type == 1) postItem.nickname else postItem.replyNickname} 拉黑？"
                NormalHintDialog()
                    .transmitMessage(content + "拉黑后该用户所发表的内容仅其个人可见，不会骚扰到其他成员")
                    .setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
                        override fun onPositive(dialog: BaseDialog) {
                            mPresenter.block(gid, uid)
                        }
                    })
                    .show(this@ArticleDetailActivity)
            }

            /**
             * The post is deleted only after the hint dialog's positive button is pressed.
             */
            override fun delete(postItem: PostItemB) {
                NormalHintDialog()
                    .transmitMessage(getString(R.string.dialog_delete_post))
                    .show(context)
                    .setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
                        override fun onPositive(dialog: BaseDialog) {
                            mPresenter.delete(gid, postItem)
                        }
                    })
            }
        }
    }

    /**
     * Keeps the dialog in the shared commendialog field.
     */
    override fun setCommenDialog(dialog: CommentDialog) {
        commendialog = dialog
    }


    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy and releases the adapter's WebView only if the adapter holds
        // one.
        mAdapter.webView?.destroyWebView()
    }

}
