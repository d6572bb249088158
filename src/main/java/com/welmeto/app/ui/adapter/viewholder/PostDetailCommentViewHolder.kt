/*
 * Binds one top-level comment of a post detail list into its row and passes user actions to
 * callbacks set by the owner. initCommentView fills in the avatar, name, tags, time, like state
 * and comment text, which may start with a tappable image tag, then hands the replies to a
 * per-holder SubCommentListAdapter through showSubComments. Tapping a reply or the reply footer
 * opens CommentDetailDialog, whose update and delete callbacks refresh or remove entries in the
 * outer adapter. Each listener field is called with ?., so an unset listener makes its action do
 * nothing. Click handlers are reassigned on every bind, so they capture the item and position of
 * the latest bind.
 */
package com.welmeto.app.ui.adapter.viewholder

import android.app.Activity
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.post.CommentItemB
import com.pelvovel.universalib.ktx.BaseClickSpan
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.invisible
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.ktx.second2AllFormat
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.pelvovel.universalib.utils.CenterAlignImageSpan
import com.welmeto.app.R
import com.welmeto.app.ktx.dyeByUserRole
import com.welmeto.app.ktx.getLinkByUrlSpan
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import com.welmeto.app.ui.adapter.SubCommentListAdapter
import com.welmeto.app.ui.dialog.CommentDetailDialog
import com.welmeto.app.ui.popupwindow.OperationPopupWindow
import com.welmeto.app.ui.view.FontSizeTextView
import com.welmeto.app.utils.AnimHelper
import com.welmeto.app.utils.LinkMovementClickMethod
import com.welmeto.app.utils.UIHelper

/**
 * The outer adapter is kept to compare the position with its list size and to refresh or remove
 * items when the detail dialog reports changes; circleInfoB and cid go to avatar navigation and
 * the dialog.
 */
class PostDetailCommentViewHolder(
    itemView: View,
    val mAdapter: BaseRecyclerWithFooterAdapter<*, CommentItemB>,
    val circleInfoB: CircleInfoB,
    val cid: Int
) : BaseRecyclerViewHolder(itemView) {

    val mContext = itemView.context
    /**
     * One reply adapter per holder, attached once in init; each bind swaps its data and listeners
     * rather than creating a new adapter.
     */
    val commentAdapter = SubCommentListAdapter(mContext)

    /**
     * Called with the parent comment, a reply and the adapter position; this holder always passes
     * null for the reply.
     */
    var onItemCommentListener: ((CommentItemB, CommentItemB.SubComListBean?, Int) -> Unit)? = null
    /**
     * Called with the author uid, comment id, content, position and a popup already anchored at
     * the long-press point.
     */
    var onCommentOperationListener: ((Int, Int, String, Int, OperationPopupWindow) -> Unit)? = null
    /**
     * Called with the comment id, position and the requested like state, which is true when the
     * comment is not yet liked.
     */
    var onCommentGoodListener: ((Int, Int, Boolean) -> Unit)? = null
    /**
     * Called with the parent id reported by the reply adapter, this comment's id, the reply id,
     * its content, the position and the popup.
     */
    var onSubCommentOperationListener: ((Int, Int, Int, String, Int, OperationPopupWindow) -> Unit)? =
        null

    init {
        itemView.findViewById<RecyclerView>(R.id.recyclerView_comment).apply {
            itemAnimator = DefaultItemAnimator()
            layoutManager = WrapContentLinearLayoutManger(mContext)
            adapter = commentAdapter
        }
    }

    fun initCommentView(item: CommentItemB, position: Int) {
        val itemView = this.itemView

        //角色标识
        showItemComRoleTag(item)

        // 用户头像及昵称
        itemView.findViewById<ImageView>(R.id.iv_com_avatar).apply {
            loadUrlByCircle(
                item.fromPhotoUrl
            )
            setOnClickListenerPro {
                // Avatar navigation happens only when isPromptExpire is 0 or 1; any other value
                // makes the tap do nothing.
                if (circleInfoB.isPromptExpire == 0 || circleInfoB.isPromptExpire == 1) {
                    UIHelper.gotoPublishListOthersActivity(mContext, circleInfoB.gid, item.fromUid)
                }
            }
        }
        itemView.findViewById<TextView>(R.id.tv_com_name).apply {
            dyeByUserRole(item.fromRole)
            text = item.fromNickname ?: ""
        }
        // Both branches set visibility explicitly because a recycled row may still show the tag
        // from an earlier item; a count of 0 or less hides it.
        if (item.rechargeCount > 0) {
            itemView.findViewById<TextView>(R.id.tv_renew_tag).apply {
                text = "铁粉${item.rechargeCount}"
                setOnClickListener {
                    itemView.toast(itemView.context, "TA在本圈子累次续费达${item.rechargeCount}次")
                }
                visible()
            }
        } else {
            itemView.findViewById<TextView>(R.id.tv_renew_tag).gone()
        }
        // A status of 1 shows the normal icon, any value above 1 shows the expired icon, and 0 or
        // less hides it.
        if (item.aiAccountStatus > 0) {
            if (item.aiAccountStatus == 1) {
                itemView.findViewById<ImageView>(R.id.iv_ai_tag)
                    .setImageResource(R.drawable.ic_ai_account_normal)
            } else {
                itemView.findViewById<ImageView>(R.id.iv_ai_tag)
                    .setImageResource(R.drawable.ic_ai_account_expire)
            }
            itemView.findViewById<ImageView>(R.id.iv_ai_tag).visible()
        } else {
            itemView.findViewById<ImageView>(R.id.iv_ai_tag).gone()
        }
        // 时间
        itemView.findViewById<TextView>(R.id.tv_com_time).text =
            second2AllFormat(item.comTime)
        // 点赞
        itemView.findViewById<TextView>(R.id.tv_good).apply {
            // Zero likes shows empty text instead of "0".
            text = if (item.likeCnt == 0) "" else "${item.likeCnt}"
        }
        //展示动画
        if (item.needGoodAnim) {
            val view1 = itemView.findViewById<LinearLayout>(R.id.ll_good)
            val view2 = itemView.findViewById<ImageView>(R.id.iv_good)
            AnimHelper.startGoodAnim(view1, view2, item.isLike == 1)
            item.needGoodAnim = false
        } else {
            itemView.findViewById<LinearLayout>(R.id.ll_good).isActivated = item.isLike == 1
        }
        itemView.findViewById<LinearLayout>(R.id.ll_good).setOnClickListener {
            // The requested state is the opposite of the current one; for example, isLike 1 sends
            // false.
            onCommentGoodListener?.invoke(item.comId, position, item.isLike == 0)
        }
        // 评论图片
        val commentImg = SpannableStringBuilder("  查看图片 ")
        val drawable = ContextCompat.getDrawable(
            itemView.context,
            R.drawable.circle_detail_comment_tag
        )
        // Bounds are set to the drawable's intrinsic size because an image span draws the drawable
        // within its bounds; the !! throws if the resource cannot be loaded.
        drawable!!.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val imageSpan = CenterAlignImageSpan(drawable)
        commentImg.setSpan(imageSpan, 0, 1, 0)
        commentImg.setSpan(
            object : BaseClickSpan(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.colorLikeAndComment
                )
            ) {
                override fun onClick(widget: View) {
                    // The tap does nothing when the comment has no picture URL.
                    val picUrl = item.comPicUrl ?: return
                    val imageList = ArrayList<String>()
                    imageList.add(picUrl)
                    UIHelper.gotoImagePreviewActivity(itemView.context as Activity, imageList)

                }
            },
            0, commentImg.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // 评论内容
        val fromContent =
            SpannableStringBuilder(item.comContent.toString()).getLinkByUrlSpan(itemView.context)
        // A colour-0 click span covers the whole content, so tapping the text starts a reply the
        // same way tapping the row does. A reply is offered only when the author differs from the
        // current user and the item was not added locally; if there is no user info, the null uid
        // differs from any uid, so a reply is allowed.
        fromContent.setSpan(object : BaseClickSpan(0) {
            override fun onClick(widget: View) {
                val uid = item.fromUid
                if (UserCenter.getUserInfo()?.uid != uid && !item.isLocalAdd) {
                    onItemCommentListener?.invoke(item, null, position)
                }
            }
        }, 0, fromContent.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        //查看按钮
        if (TextUtils.isEmpty(item.comPicUrl)) {
            itemView.findViewById<FontSizeTextView>(R.id.tv_com_content)
                .text = fromContent
        } else {
            itemView.findViewById<FontSizeTextView>(R.id.tv_com_content)
                .text = commentImg.append(fromContent)
        }
        itemView.findViewById<FontSizeTextView>(R.id.tv_com_content).fontSizeSettingChange()
        // A movement method is needed for the click spans in the text to receive taps, and the
        // transparent highlight stops the pressed span from being tinted.
        itemView.findViewById<FontSizeTextView>(R.id.tv_com_content)
            .movementMethod = LinkMovementClickMethod.getInstance()
        itemView.findViewById<FontSizeTextView>(R.id.tv_com_content)
            .highlightColor = ContextCompat.getColor(itemView.context, android.R.color.transparent)

        // 点击回复评论
        itemView.setOnClickListener {
            val uid = item.fromUid
            // Same reply rule as the content span, so a tap on the row and a tap on the text
            // behave alike.
            if (UserCenter.getUserInfo()?.uid != uid && !item.isLocalAdd) {
                onItemCommentListener?.invoke(item, null, position)
            }
        }
        // 子评论
        commentAdapter.run {
            // Reassigned on every bind so that the forwarded parent id and position belong to the
            // item now shown.
            deleteListener = { comParentId, comId, comContent, operationPop ->
                onSubCommentOperationListener?.invoke(
                    comParentId,
                    item.comId,
                    comId,
                    comContent,
                    position,
                    operationPop
                )
            }
        }
        showSubComments(item, position)
        // 去掉最后item分割线
        if (position == mAdapter.dataList.size - 1) {
            itemView.findViewById<View>(R.id.divider).invisible()
        } else {
            itemView.findViewById<View>(R.id.divider).visible()
        }

        // 长按
        itemView.findViewById<FontSizeTextView>(R.id.tv_com_content)
            .setOnLongClickListenerWithCoordinate { rawX, rawY ->
                val operationPop = OperationPopupWindow(itemView.context)
                operationPop.apply {
                    anchorView = itemView.findViewById(R.id.tv_com_content)
                    highlightView = itemView
                    relativeX = rawX.toInt()
                    relativeY = rawY.toInt()
                }
                // The popup is anchored at the raw touch coordinates of the long press before
                // being handed to the owner.
                onCommentOperationListener?.invoke(
                    item.fromUid,
                    item.comId,
                    item.comContent,
                    position,
                    operationPop
                )
                true
            }
    }

    private fun showItemComRoleTag(item: CommentItemB) {
        // Role 0 and role 2 each show their own icon; any other role hides the tag view.
        when (item.fromRole) {
            0 -> with(itemView.findViewById<ImageView>(R.id.iv_com_role_tag)) {
                visible()
                setImageResource(R.drawable.circle_detail_post_tag_owner)
            }
            2 -> with(itemView.findViewById<ImageView>(R.id.iv_com_role_tag)) {
                visible()
                setImageResource(R.drawable.circle_detail_post_tag_guest)
            }
            else -> itemView.findViewById<ImageView>(R.id.iv_com_role_tag).gone()
        }
    }

    /**
     * 子评论
     */
    private fun showSubComments(
        item: CommentItemB,
        position: Int
    ) {
        val itemView = this.itemView

        val recyclerView = itemView.findViewById<RecyclerView>(R.id.recyclerView_comment)
        // 父评论
        commentAdapter.parentComment = item
        // 子评论: 装载数据
        if (item.subComList != null && item.subComList!!.isNotEmpty()) {
            recyclerView.visible()
            commentAdapter.setDataToAdapter(item.subComList)
            if (item.moreSubComment == 1) { // 加载更多
                commentAdapter.footerData = item.subCommentCnt
                commentAdapter.showFooter()
            } else { // 隐藏脚布局
                commentAdapter.hideFooter()
            }
        } else {
            recyclerView.gone()
        }

        // 点击item
        commentAdapter.onItemClick = { _, _ ->
            showCommentDetailDialog(item, position)
        }

        // 点击脚布局
        commentAdapter.showMoreListener = {
            showCommentDetailDialog(item, position)
        }
    }

    private fun showCommentDetailDialog(item: CommentItemB, position: Int) {
        // The dialog reports an edited comment by id together with its new data, which refreshItem
        // applies to the outer adapter; the explicit Unit makes the lambda match the listener's
        // function type.
        val notifyAdapterListener =
            { comId: Int, item1: CommentItemB ->
                mAdapter.run {
                    refreshItem(item1, comId)
                }
                Unit
            }
        // A deletion reported by the dialog removes the comment from the outer adapter by its id.
        val deleteListener = { comId: Int ->
            mAdapter.run {
                removeItem(comId)
            }
            Unit
        }
        // The dialog receives the circle, cid, parent comment id and row position, so its
        // callbacks act on the outer list.
        CommentDetailDialog.newInstance(
            circleInfoB,
            cid,
            item.comId,
            position
        ).apply {
            updateItemListener = notifyAdapterListener
            this.deleteListener = deleteListener
            show(mContext)
        }
    }
}
