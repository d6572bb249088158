/*
 * Turns each reply under a parent comment into one styled line of text: the sender's name, then
 * either a colon or " 回复 " plus the addressee and a colon, then an optional image tag that opens a
 * preview, then the comment body. parentComment must be set before any row is bound, because it
 * decides which of these two forms a reply takes. A long press on the text builds an
 * OperationPopupWindow at the touch point and passes it, with the comment's sender id, comment id
 * and content, to deleteListener. The footer shows the total reply count and passes taps to
 * showMoreListener.
 */
package com.welmeto.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.pelvovel.repository.bean.post.CommentItemB
import com.pelvovel.universalib.ktx.BaseClickSpan
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.standard.BaseB
import com.pelvovel.universalib.utils.CenterAlignImageSpan
import com.welmeto.app.R
import com.welmeto.app.ktx.getLinkByUrlSpan
import com.welmeto.app.type.ROLE
import com.welmeto.app.ui.popupwindow.OperationPopupWindow
import com.welmeto.app.ui.view.FontSizeTextView
import com.welmeto.app.utils.LinkMovementClickMethod
import com.welmeto.app.utils.UIHelper

class SubCommentListAdapter(mContext: Context) :
    BaseRecyclerAdapter<BaseB, CommentItemB.SubComListBean>(mContext) {

    /**
     * Read with !! in itemViewChange, so binding any row while this is still null throws.
     */
    var parentComment: CommentItemB? = null //父级评论
    var showMoreListener: (() -> Unit)? = null // 点击查看更多
    /**
     * Called with fromUid, comId, comContent and a popup already given its anchor, highlight view
     * and touch offsets.
     */
    var deleteListener: ((fromId: Int, toId: Int, content: String, window: OperationPopupWindow) -> Unit)? =
        null // 长按评论


    override fun getItemLayoutRes() = R.layout.list_subcomment_item

    override fun getFooterLayoutRes() = R.layout.list_subcomment_footer

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)

        holder.itemView.run {
            findViewById<FontSizeTextView>(R.id.tvTitle).fontSizeSettingChange()
            // Name colours follow the role: a role equal to ROLE.OWNER.code gets circleMasterColor
            // and any other value gets circleMemberColor. The onClick body is empty.
            val nameSpan = SpannableStringBuilder(item.fromNickname.toString())
            nameSpan.setSpan(object : BaseClickSpan(
                ContextCompat.getColor(
                    context,
                    if (item.fromRole == ROLE.OWNER.code) R.color.circleMasterColor else R.color.circleMemberColor
                )
            ) {

                override fun onClick(widget: View) {
                }

            }, 0, nameSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // The addressee is coloured by toRole using the same rule as the sender's name, and
            // its onClick is also empty.
            val replySpan = SpannableStringBuilder(item.toNickname.toString())
            replySpan.setSpan(object : BaseClickSpan(
                ContextCompat.getColor(
                    context,
                    if (item.toRole == ROLE.OWNER.code) R.color.circleMasterColor else R.color.circleMemberColor
                )
            ) {

                override fun onClick(widget: View) {
                }

            }, 0, replySpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Index 0, the first of the two leading spaces, is covered by the tag drawable. A
            // second click span covers the whole run, so tapping the icon or the label opens the
            // preview.
            val lt = SpannableStringBuilder("  查看图片 ").also {
                ContextCompat.getDrawable(context, R.drawable.circle_detail_comment_tag)!!.apply {
                    // An ImageSpan draws its drawable within its bounds, so these bounds must be
                    // set first, here to the drawable's natural size.
                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                    it.setSpan(CenterAlignImageSpan(this), 0, 1, 0)
                }
                it.setSpan(
                    object : BaseClickSpan(
                        ContextCompat.getColor(
                            context,
                            R.color.colorLikeAndComment
                        )
                    ) {
                        override fun onClick(widget: View) {
                            // The list holds a single URL, so the preview starts at index 0.
                            UIHelper.gotoImagePreviewActivity(mContext as Activity, ArrayList<String>().apply {
                                add(item.comPicUrl)
                            }, 0)
                        }

                    }, 0, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }


            val contentString = SpannableStringBuilder(item.comContent.toString())
                .getLinkByUrlSpan(context).apply {
                    // A colour-0 click span with an empty onClick is laid across the whole body,
                    // on top of whatever spans getLinkByUrlSpan added.
                    this.setSpan(object : BaseClickSpan(0) {
                        override fun onClick(widget: View) {}
                    }, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

            // For example, when nodeId equals the parent's comId and there is no picture, the text
            // reads "A：body". When nodeId points elsewhere and there is a picture, it reads "A 回复
            // B：[tag]查看图片 body". Each append changes nameSpan itself, which is rebuilt on every
            // bind.
            if (item.nodeId == parentComment!!.comId) { //回复主评论
                if (TextUtils.isEmpty(item.comPicUrl)) findViewById<FontSizeTextView>(R.id.tvTitle)
                    .text = nameSpan.append("：").append(contentString)
                else findViewById<FontSizeTextView>(R.id.tvTitle)
                    .text = nameSpan.append("：").append(lt).append(contentString)
            } else if (TextUtils.isEmpty(item.comPicUrl)) {
                findViewById<FontSizeTextView>(R.id.tvTitle)
                    .text = nameSpan.append(" 回复 ").append(replySpan).append("：").append(contentString)
            } else
                findViewById<FontSizeTextView>(R.id.tvTitle)
                    .text =
                    nameSpan.append(" 回复 ").append(replySpan).append("：").append(lt).append(contentString)

            // The movement method lets the click spans receive taps. The transparent highlight
            // stops a coloured block from flashing over the tapped span.
            findViewById<FontSizeTextView>(R.id.tvTitle)
                .movementMethod = LinkMovementClickMethod.getInstance()
            findViewById<FontSizeTextView>(R.id.tvTitle).highlightColor =
                ContextCompat.getColor(context, android.R.color.transparent)
            // The touch offsets are cut to Int for the popup's relative position. Returning true
            // reports the long press as handled.
            findViewById<FontSizeTextView>(R.id.tvTitle).setOnLongClickListenerWithCoordinate { x, y ->
                OperationPopupWindow(context).apply {
                    anchorView = findViewById(R.id.tvTitle)
                    highlightView = findViewById(R.id.tvTitle)
                    relativeX = x.toInt()
                    relativeY = y.toInt()
                }.also {
                    deleteListener?.invoke(item.fromUid, item.comId, item.comContent, it)
                }

                true
            }
        }
    }

    override fun footerViewChange(holder: BaseRecyclerViewHolder) {
        // If footerData is null, the footer is left as it is. Otherwise footerData is cast to Int,
        // so any other type throws; 12, for example, shows "共12条回复>".
        if (footerData != null) {
            holder.itemView.apply {
                findViewById<TextView>(R.id.tv_comment_cnt).text = "共${footerData as Int}条回复>"
                setOnClickListener {
                    showMoreListener?.invoke()
                }
            }
        }
    }
}
