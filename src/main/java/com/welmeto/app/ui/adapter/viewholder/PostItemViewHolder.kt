/*
 * Binds one post row of a circle feed: the header (time, tag badges, the displayed author or reply
 * target, role badge), the like/comment/share bar, and an inline preview of comments and liker
 * names. The post body is handed to a PostItemContentViewHolder built on the same itemView. Every
 * tap is passed outward through onActionClickListener, which the owning adapter assigns after
 * construction. onItemDataChange does a full bind; onItemDataChangeWithPlayLoads refreshes only
 * the header text and the action bar. The role badge and the body keep what the last full bind
 * set.
 */
package com.welmeto.app.ui.adapter.viewholder

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.hideAllViews
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.ktx.showAllViews
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.welmeto.app.R
import com.welmeto.app.ktx.dyeByUserRole
import com.welmeto.app.ktx.loadAvatar
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.ui.adapter.PostCommentListAdapter
import com.welmeto.app.ui.popupwindow.OperationPopupWindow
import com.welmeto.app.utils.AnimHelper
import com.welmeto.app.utils.UIHelper
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * circleInfo may be null, but any path that reaches a `!!` on it (a topic tap, or a post with
 * comments or likers) needs it non-null. dataList is passed through to the content holder.
 */
class PostItemViewHolder(
    itemView: View,
    val circleInfo: CircleInfoB?,
    val dataList: ArrayList<PostItemB>
) : BaseRecyclerViewHolder(itemView) {

    val mContext: Context = itemView.context

    /**
     * The item-click bridge reads this holder's onActionClickListener at tap time, so a listener
     * assigned after construction is still used.
     */
    val postItemContentViewHolder =
        PostItemContentViewHolder(itemView, dataList = dataList).apply {
            onActionClickListener = object : PostItemContentViewHolder.OnItemActionClickListener {
                override fun onItemClick(item: PostItemB, position: Int) {
                    this@PostItemViewHolder.onActionClickListener?.onItemClick(item, position)
                }
            }
            onTopicClickListener = {
                UIHelper.gotoTopicDetailActivity(
                    mContext,
                    circleInfo!!,
                    PlateB(it.id, it.name)
                )
            }
        }

    /**
     * A single comment adapter lives for the life of the holder. Each bind gives it the current
     * post's comList and replaces its callbacks.
     */
    val commentAdapter = PostCommentListAdapter(mContext)

    /**
     * When this is null, every tap is dropped by the `?.` calls.
     */
    var onActionClickListener: OnItemActionClickListener? = null

    init {
        // The comment RecyclerView is set up only once, here; later binds only swap the adapter's
        // data and toggle visibility.
        itemView.findViewById<RecyclerView>(R.id.mRecyclerView_comment).apply {
            itemAnimator = DefaultItemAnimator()
            layoutManager = WrapContentLinearLayoutManger(mContext)
            adapter = commentAdapter
        }
    }

    /**
     * The Activity cast throws if the view's context is not an Activity. A destroyed Activity
     * skips the whole bind, so views keep their old content.
     */
    fun onItemDataChange(item: PostItemB, position: Int) {
        if ((mContext as Activity).isDestroyed) return
        showTextPost(itemView, item, position)
        showRoleTag(itemView, item)
        showLikeCommentShareViews(itemView, item, position)
        postItemContentViewHolder.initPostItemContent(item, position)
    }

    /**
     * Used for payload rebinds such as like or comment count changes. It has no destroyed-Activity
     * check.
     */
    fun onItemDataChangeWithPlayLoads(item: PostItemB, position: Int) {
        showTextPost(itemView, item, position)
        showLikeCommentShareViews(itemView, item, position)
    }

    private fun showTextPost(itemView: View, item: PostItemB, position: Int) {
        itemView.findViewById<TextView>(R.id.tv_time).text = item.postTimeStr
        // isGood == 1 shows the selection tag; any other value hides it.
        if (item.isGood == 1) {
            itemView.findViewById<TextView>(R.id.tv_tag_selection).visible()
        } else {
            itemView.findViewById<TextView>(R.id.tv_tag_selection).gone()
        }
        // A pinned post (isTop == 1) shows the top tag, the shade overlay and the fold button.
        // Listeners are reassigned on each bind so the captured item and position match the
        // current data.
        if (item.isTop == 1) {
            itemView.findViewById<TextView>(R.id.tv_tag_top).visible()
            itemView.findViewById<View>(R.id.view_top_shader).visible()
            itemView.findViewById<TextView>(R.id.tv_top_fold).visible()
            itemView.findViewById<TextView>(R.id.tv_top_fold).setOnClickListener {
                onActionClickListener?.fold(item, position)
            }
        } else {
            itemView.findViewById<TextView>(R.id.tv_tag_top).gone()
            itemView.findViewById<View>(R.id.view_top_shader).gone()
            itemView.findViewById<TextView>(R.id.tv_top_fold).gone()
        }
        showContents(itemView, item)
        itemView.findViewById<ImageView>(R.id.iv_more).visible()
        itemView.findViewById<ImageView>(R.id.iv_more).setOnClickListenerPro {
            onActionClickListener?.more(item, position)
        }
    }

    /**
     * Picks whose avatar and name appear. For type 2 with replyStatus 0 it uses the post author;
     * for type 2 with any other replyStatus it uses the reply fields. Any other type uses the
     * author. The -1 and empty defaults are always overwritten.
     */
    private fun showContents(itemView: View, item: PostItemB) {
        var targetPhotoUrl = ""
        var targetUid = -1
        var targetName = ""
        if (item.type == 2) {
            if (item.replyStatus == 0) {
                targetPhotoUrl = item.photoUrl
                targetUid = item.uid
                targetName = item.nickname
            } else {
                targetPhotoUrl = item.replyPhotoUrl
                targetName = item.replyNickname
                targetUid = item.replyUid
            }
        } else {
            targetPhotoUrl = item.photoUrl
            targetUid = item.uid
            targetName = item.nickname
        }
        itemView.findViewById<ImageView>(R.id.iv_avatar).loadAvatar(targetPhotoUrl)
        itemView.findViewById<ImageView>(R.id.iv_avatar).setOnClickListenerPro {
            // Avatar taps open that user's publish list only when circleInfo exists and
            // isPromptExpire is 0 or 1; otherwise the tap does nothing.
            if (circleInfo != null && (circleInfo.isPromptExpire == 0 || circleInfo.isPromptExpire == 1)) {
                UIHelper.gotoPublishListOthersActivity(mContext, circleInfo.gid, targetUid)
            }
        }
        itemView.findViewById<TextView>(R.id.tv_name).text = targetName
        // The name colour condition matches showRoleTag, not the branch above. When type is not 1
        // and replyStatus is not 0, replyRole must be a non-null numeric string, or `!!`/toInt()
        // throws.
        if (item.type == 1 || item.replyStatus == 0) {
            itemView.findViewById<TextView>(R.id.tv_name).dyeByUserRole(item.role)
        } else {
            itemView.findViewById<TextView>(R.id.tv_name).dyeByUserRole(item.replyRole!!.toInt())
        }
    }

    /**
     * Role 0 gets the owner badge, role 2 the guest badge, and anything else hides it. The reply
     * branch compares replyRole as a string, so a null replyRole falls to else.
     */
    private fun showRoleTag(itemView: View, item: PostItemB) {
        if (item.type == 1 || item.replyStatus == 0) {
            when (item.role) {
                0 -> {
                    itemView.findViewById<ImageView>(R.id.iv_role_tag).visible()
                    itemView.findViewById<ImageView>(R.id.iv_role_tag).setImageResource(R.drawable.circle_detail_post_tag_owner)
                }
                2 -> {
                    itemView.findViewById<ImageView>(R.id.iv_role_tag).visible()
                    itemView.findViewById<ImageView>(R.id.iv_role_tag).setImageResource(R.drawable.circle_detail_post_tag_guest)
                }
                else -> {
                    itemView.findViewById<ImageView>(R.id.iv_role_tag).gone()
                }
            }
        } else {
            when (item.replyRole) {
                "0" -> {
                    itemView.findViewById<ImageView>(R.id.iv_role_tag).visible()
                    itemView.findViewById<ImageView>(R.id.iv_role_tag).setImageResource(R.drawable.circle_detail_post_tag_owner)
                }
                "2" -> {
                    itemView.findViewById<ImageView>(R.id.iv_role_tag).visible()
                    itemView.findViewById<ImageView>(R.id.iv_role_tag).setImageResource(R.drawable.circle_detail_post_tag_guest)
                }
                else -> {
                    itemView.findViewById<ImageView>(R.id.iv_role_tag).gone()
                }
            }
        }
    }

    fun showLikeCommentShareViews(itemView: View, item: PostItemB, position: Int) {
        // A zero like count shows a text label instead of "0". The comment count below follows the
        // same rule.
        itemView.findViewById<TextView>(R.id.tv_like).text = if (item.likeCnt > 0) item.likeCnt.toString() else "喜欢"
        // startGoodAnim is a one-shot flag set elsewhere. It animates once, then is cleared so
        // later rebinds only set the activated state.
        if (item.startGoodAnim) {
            AnimHelper.startGoodAnim(itemView.findViewById<LinearLayout>(R.id.fl_like), itemView.findViewById<ImageView>(R.id.iv_like), item.isLike == 1)
            item.startGoodAnim = false
        } else {
            itemView.findViewById<LinearLayout>(R.id.fl_like).isActivated = item.isLike == 1
        }
        itemView.findViewById<TextView>(R.id.tv_comment).text = if (item.comCnt > 0) item.comCnt.toString() else "评论"
        // A type 2 item with replyStatus 0 hides like, comment and share together.
        if (item.type == 2 && item.replyStatus == 0) {
            itemView.hideAllViews(
                itemView.findViewById(R.id.fl_like), itemView.findViewById(R.id.tv_comment), itemView.findViewById(R.id.tv_share)
            )
        } else {
            itemView.showAllViews(
                itemView.findViewById(R.id.fl_like), itemView.findViewById(R.id.tv_comment), itemView.findViewById(R.id.tv_share)
            )
        }
        itemView.findViewById<LinearLayout>(R.id.fl_like).setOnClickListener {
            onActionClickListener?.like(item, position)
        }
        itemView.findViewById<TextView>(R.id.tv_share).setOnClickListener {
            onActionClickListener?.share(item, position)
        }
        // ignore repeated taps within 600 ms
        var isDoing = false
        // isDoing is local to this bind and captured by the listener, so a rebind starts with a
        // fresh flag. The Rx timer clears it 600 ms after a tap.
        itemView.findViewById<TextView>(R.id.tv_comment).setOnClickListener {
            if (isDoing) return@setOnClickListener
            onActionClickListener?.comment(item, null, position)
            isDoing = true
            Observable.timer(600L, TimeUnit.MILLISECONDS).subscribe { isDoing = false }
        }
        // Needs both comments and likers to be empty, with a null likeList counted as empty, to
        // hide the whole block. Otherwise circleInfo must be non-null.
        if (item.comList.isEmpty() && (item.likeList == null || item.likeList.isEmpty())) {
            itemView.findViewById<LinearLayout>(R.id.cl_like_comment).gone()
        } else {
            itemView.findViewById<LinearLayout>(R.id.cl_like_comment).visible()
            showComments(itemView, item, position, circleInfo!!)
            showLikeText(itemView, item, position)
        }
    }

    private fun showComments(
        itemView: View,
        item: PostItemB,
        position: Int,
        circleData: CircleInfoB
    ) {
        itemView.findViewById<TextView>(R.id.tv_check_all_comments).gone()
        itemView.findViewById<RecyclerView>(R.id.mRecyclerView_comment).gone()
        // comLong == 1 reveals the "check all comments" link.
        if (item.comLong == 1) itemView.findViewById<TextView>(R.id.tv_check_all_comments).visible()
        else {
            itemView.findViewById<TextView>(R.id.tv_check_all_comments).gone()
        }
        if (item.comList.isNotEmpty() && item.comList.size > 0) {
            itemView.findViewById<RecyclerView>(R.id.mRecyclerView_comment).visible()
            commentAdapter.setDataToAdapter(item.comList)
        } else {
            itemView.findViewById<RecyclerView>(R.id.mRecyclerView_comment).gone()
        }
        // A comment tap opens a reply only when the comment's fromUid differs from the current
        // user's uid as a string. With no user info the right side becomes the string "null", so
        // every comment is replyable.
        commentAdapter.setOnItemClick { comment, _ ->
            if (!comment.fromUid.equals(UserCenter.getUserInfo()?.uid.toString())) {
                onActionClickListener?.comment(item, comment, position)
            }
        }
        // Delete/operation requests from the comment adapter are forwarded with this post's cid
        // and the popup window that raised them.
        commentAdapter.deleteListener = { fromUid, comId, comContent, operationPopupWindow ->
            onActionClickListener?.commentOperation(
                fromUid, item.cid, comId, comContent, position, operationPopupWindow
            )
        }
        itemView.findViewById<TextView>(R.id.tv_check_all_comments).setOnClickListener {
            // Long-text posts open the article detail screen; others open the post detail screen.
            // Both use the circle's gid and the post's cid.
            if (item.isLongText == 1) {
                UIHelper.gotoArticleDetailActivity(mContext as Activity, circleData.gid, item.cid)
            } else {
                UIHelper.gotoPostDetailActivity(mContext, circleData.gid, item.cid)
            }
        }
    }

    private fun showLikeText(itemView: View, item: PostItemB, position: Int) {
        // Reached only when likeList is non-null or comments exist; a null likeList is treated as
        // empty.
        if (!item.likeList.isNullOrEmpty()) {
            itemView.findViewById<FrameLayout>(R.id.cl_likes).visible()
            // The result always starts with six spaces. The same padding is written when the list
            // is empty.
            val sb = StringBuilder("      ")
            var index = 0
            // Only the first ten likers are named. A separator follows each shown name except the
            // list's last element. For example, likers A, B, C give six spaces then "A，B，C".
            item.likeList.forEach {
                if (index < 10) {
                    sb.append(it.nickname)
                    if (index != item.likeList.size - 1) sb.append("，")
                }
                index++
            }
            // likeLong == 1 appends a suffix carrying the total likeCnt, which can exceed the ten
            // names shown.
            if (item.likeLong == 1) {
                sb.append("等 " + item.likeCnt + "位点赞")
            }
            itemView.findViewById<TextView>(R.id.tv_likes).text = sb.toString()
        } else {
            itemView.findViewById<FrameLayout>(R.id.cl_likes).gone()
            itemView.findViewById<TextView>(R.id.tv_likes).text = "      "
        }
    }

    private fun setFontSize(itemView: View) {
        postItemContentViewHolder.setFontSize(itemView)
    }

    /**
     * Callbacks the owning adapter implements. Each receives the position captured when the row
     * was last bound.
     */
    interface OnItemActionClickListener {

        fun onItemClick(item: PostItemB, position: Int)
        fun more(item: PostItemB, position: Int)
        fun fold(item: PostItemB, position: Int)
        fun like(item: PostItemB, position: Int)
        /**
         * comment is null when the post itself is being commented on, and the tapped comment when
         * replying to it.
         */
        fun comment(item: PostItemB, comment: PostItemB.CommentB?, position: Int)
        fun share(item: PostItemB, position: Int)
        fun commentOperation(fromUid: Int, cid: Int, comId: Int, content: String, position: Int, operationPopupWindow: OperationPopupWindow)

    }


}
