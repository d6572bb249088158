package com.welmeto.app.ui.adapter

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import com.pelvovel.repository.bean.post.CommentItemB
import com.pelvovel.universalib.ktx.BaseClickSpan
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R
import com.welmeto.app.ui.popupwindow.OperationPopupWindow
import com.welmeto.app.utils.UIHelper

/*
 * Click and span handlers of CommentDetailAdapter: the header comment (the comment being viewed)
 * and its reply rows.
 */

/**
 * Long press on the header comment: opens the operation popup at the press point and hands it to
 * onCommentOperationListener with position -1 (the header is not a list row).
 */
internal class HeaderLongClick(
    private val itemView: View,
    private val adapter: CommentDetailAdapter,
    private val item: CommentItemB
) : (Float, Float) -> Boolean {

    override fun invoke(x: Float, y: Float): Boolean {
        val contentView = itemView.findViewById<TextView>(R.id.tv_content)
        val popup = OperationPopupWindow(itemView.context).apply {
            anchorView = contentView
            highlightView = contentView
            relativeX = x.toInt()
            relativeY = y.toInt()
        }
        adapter.onCommentOperationListener?.invoke(item.fromUid, item.comId, item.comId, item.comContent, -1, popup)
        return true
    }
}

/**
 * Tap on the header's "铁粉" tag: tells how often the author renewed in this circle.
 */
internal class HeaderRenewTagClick(
    private val itemView: View,
    private val adapter: CommentDetailAdapter,
    private val item: CommentItemB
) : View.OnClickListener {

    override fun onClick(v: View?) {
        itemView.toast(itemView.context, "TA在本圈子累次续费达${item.rechargeCount}次")
    }
}

/**
 * Long press on a reply row: the same popup as the header, for this row's comment.
 */
internal class ItemLongClick(
    private val itemView: View,
    private val adapter: CommentDetailAdapter,
    private val position: Int,
    private val item: CommentItemB.SubComListBean,
    private val holder: BaseRecyclerViewHolder
) : (Float, Float) -> Boolean {

    override fun invoke(x: Float, y: Float): Boolean {
        val contentView = itemView.findViewById<TextView>(R.id.tv_com_content)
        val popup = OperationPopupWindow(itemView.context).apply {
            anchorView = contentView
            highlightView = holder.itemView
            relativeX = x.toInt()
            relativeY = y.toInt()
        }
        adapter.onCommentOperationListener?.invoke(item.fromUid, item.comId, item.comParentId, item.comContent, position, popup)
        return true
    }
}

/**
 * Tap on a reply row's "铁粉" tag.
 */
internal class ItemRenewTagClick(
    private val itemView: View,
    private val adapter: CommentDetailAdapter,
    private val position: Int,
    private val item: CommentItemB.SubComListBean,
    private val holder: BaseRecyclerViewHolder
) : View.OnClickListener {

    override fun onClick(v: View?) {
        itemView.toast(itemView.context, "TA在本圈子累次续费达${item.rechargeCount}次")
    }
}

/**
 * Covers a reply's whole text: a tap on plain text acts as a tap on the row (reply to it). Spans
 * inside the text (name, image, links) take the tap first and set isTextViewSpanClick, in which
 * case the row is left alone.
 */
internal class ItemContentClickSpan(
    private val type: Int,
    private val adapter: CommentDetailAdapter,
    private val position: Int,
    private val item: CommentItemB.SubComListBean,
    private val holder: BaseRecyclerViewHolder
) : BaseClickSpan(0) {

    override fun onClick(widget: View) {
        if (adapter.isTextViewSpanClick) {
            adapter.isTextViewSpanClick = false
            return
        }
        adapter.onItemClick?.invoke(item, position)
    }
}

/**
 * "回复 name": coloured by the replied-to user's role; a tap on it does nothing else.
 */
internal class ReplyNameSpan(
    private val adapter: CommentDetailAdapter,
    private val toRole: Int,
    @ColorInt color: Int
) : BaseClickSpan(color) {

    override fun onClick(widget: View) {
        adapter.isTextViewSpanClick = true
        widget.post { adapter.isTextViewSpanClick = false }
    }
}

/**
 * "查看图片": opens the comment's picture full screen.
 */
internal class ImageLinkSpan(
    private val adapter: CommentDetailAdapter,
    private val imageUrl: String?,
    private val isChildComment: Boolean,
    @ColorInt color: Int
) : BaseClickSpan(color) {

    override fun onClick(widget: View) {
        adapter.isTextViewSpanClick = true
        widget.post { adapter.isTextViewSpanClick = false }
        val activity = widget.context as? Activity ?: return
        if (imageUrl.isNullOrEmpty()) return
        UIHelper.gotoImagePreviewActivity(activity, arrayListOf(imageUrl), 0)
    }
}
