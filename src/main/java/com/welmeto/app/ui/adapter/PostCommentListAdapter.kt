/*
 * Binds post comments into a recycler list where each row is one FontSizeTextView. Its text is
 * built from spans: the sender nickname colored by role, an optional reply target, an optional
 * picture tag that opens an image preview, and the linkified comment body. A long press builds an
 * OperationPopupWindow placed at the press point. It then passes that popup, with the comment's
 * sender id, comment id and content, to deleteListener, which decides what to do with it; the
 * adapter never shows the popup itself.
 */
package com.welmeto.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat

import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.standard.BaseB
import com.pelvovel.universalib.utils.CenterAlignImageSpan
import com.pelvovel.universalib.ktx.BaseClickSpan
import com.welmeto.app.R
import com.welmeto.app.ktx.getLinkByUrlSpan
import com.welmeto.app.type.ROLE
import com.welmeto.app.ui.popupwindow.OperationPopupWindow
import com.welmeto.app.ui.view.FontSizeTextView
import com.welmeto.app.utils.LinkMovementClickMethod
import com.welmeto.app.utils.UIHelper

class PostCommentListAdapter(mContext: Context) : BaseRecyclerAdapter<BaseB, PostItemB.CommentB>(mContext) {

    /**
     * Receives the sender uid as Int, the comment id, the comment text and the prepared popup;
     * while null, a long press is still consumed but does nothing.
     */
    var deleteListener: ((Int, Int, String, OperationPopupWindow) -> Unit)? = null

    override fun getItemLayoutRes(): Int {
        return R.layout.list_post_comment
    }

    /**
     * Runs on every bind and rebuilds all spans and listeners, so a recycled row keeps nothing
     * from its previous comment.
     */
    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        //处理字体
        holder.itemView.findViewById<FontSizeTextView>(R.id.tvTitle).fontSizeSettingChange()

        //处理发送者昵称
        val nicknameStr = SpannableStringBuilder(item.fromNickname.toString())
        // An OWNER role code selects the master color and any other role selects the member color;
        // the empty onClick makes the name look like a link without acting on taps.
        val nicknameClickSpan = object : BaseClickSpan(
            ContextCompat.getColor(
                holder.itemView.context,
                if (item.fromRole == ROLE.OWNER.code) R.color.circleMasterColor else R.color.circleMemberColor
            )
        ) {
            override fun onClick(widget: View) {
            }
        }
        // With exclusive-exclusive flags, text appended later to nicknameStr does not take on the
        // nickname's color or click span.
        nicknameStr.setSpan(nicknameClickSpan, 0, nicknameStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        //处理接收者昵称
        val tonameStr = SpannableStringBuilder(item.toNickname.toString())
        val tonameClickSpan = object : BaseClickSpan(
            ContextCompat.getColor(
                holder.itemView.context,
                if (item.toRole == ROLE.OWNER.code) R.color.circleMasterColor else R.color.circleMemberColor
            )
        ) {
            override fun onClick(widget: View) {
            }
        }
        tonameStr.setSpan(tonameClickSpan, 0, tonameStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        //处理图片标签
        val picTagStr = SpannableStringBuilder("  查看图片 ")
        // The double-bang throws if the tag drawable cannot be loaded; bounds must be set before
        // an image span can draw it.
        val picTagDrawable = ContextCompat.getDrawable(holder.itemView.context, R.drawable.circle_detail_comment_tag)!!
        picTagDrawable.setBounds(0, 0, picTagDrawable.intrinsicWidth, picTagDrawable.intrinsicHeight)
        // Only the first leading space is replaced by the icon, so the visible tag reads icon plus
        // label.
        picTagStr.setSpan(CenterAlignImageSpan(picTagDrawable), 0, 1, 0)

        //处理图片点击
        val picTagSpan = object : BaseClickSpan(
            ContextCompat.getColor(
                holder.itemView.context,
                R.color.colorLikeAndComment
            )
        ) {
            // Does nothing when comPicUrl is null; otherwise it wraps the single URL in a list for
            // the preview. The adapter must be built with an Activity context, because mContext is
            // cast to Activity here.
            override fun onClick(widget: View) {
                item.comPicUrl?.let {
                    val picList = ArrayList<String>()
                    picList.add(it)
                    UIHelper.gotoImagePreviewActivity(mContext as Activity, picList)
                }
            }
        }
        picTagStr.setSpan(picTagSpan, 0, picTagStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        //评论内容
        val commentContentStr = SpannableStringBuilder(item.comContent.toString())
        // The body comes last in each variant below. A parentId other than "0" gives the form
        // "sender 回复 recipient：[tag]body", otherwise "sender：[tag]body"; the tag appears only when
        // comPicUrl is non-empty.
        val linkfyStr = commentContentStr.getLinkByUrlSpan(holder.itemView.context)

        //是否回复谁的评论
        if (item.parentId != "0") {
            //回复
            if (TextUtils.isEmpty(item.comPicUrl)) {
                //不含图片
                holder.itemView.findViewById<FontSizeTextView>(R.id.tvTitle).text = nicknameStr.append(" 回复 ").append(tonameStr).append("：").append(linkfyStr)
            } else {
                //含有图片
                holder.itemView.findViewById<FontSizeTextView>(R.id.tvTitle).text = nicknameStr.append(" 回复 ").append(tonameStr).append("：").append(picTagStr).append(linkfyStr)
            }
        } else {
            //评论
            if (TextUtils.isEmpty(item.comPicUrl)) {
                //不含图片
                holder.itemView.findViewById<FontSizeTextView>(R.id.tvTitle).text = nicknameStr.append("：").append(linkfyStr)
            } else {
                //含有图片
                holder.itemView.findViewById<FontSizeTextView>(R.id.tvTitle).text = nicknameStr.append("：").append(picTagStr).append(linkfyStr)
            }
        }

        //可点击的Link和TextView可共存问题
        holder.itemView.findViewById<FontSizeTextView>(R.id.tvTitle).movementMethod = LinkMovementClickMethod.getInstance()

        // A transparent highlight keeps a tapped span from flashing a background color.
        holder.itemView.findViewById<FontSizeTextView>(R.id.tvTitle).highlightColor = ContextCompat.getColor(holder.itemView.context, android.R.color.transparent)

        // On M and later the press coordinates place the popup where the finger was; older
        // versions fall back to the horizontal center at the top edge, width/2 and 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            holder.itemView.findViewById<FontSizeTextView>(R.id.tvTitle).setOnLongClickListenerWithCoordinate { x, y ->
                commonLongClick(
                    item,
                    holder.itemView.findViewById<FontSizeTextView>(R.id.tvTitle),
                    x.toInt(),
                    y.toInt()
                )
                // Returning true consumes the long press so no plain click fires after it.
                true
            }
        } else {
            holder.itemView.findViewById<FontSizeTextView>(R.id.tvTitle).setOnLongClickListener {
                commonLongClick(
                    item,
                    holder.itemView.findViewById<FontSizeTextView>(R.id.tvTitle),
                    holder.itemView.findViewById<FontSizeTextView>(R.id.tvTitle).width / 2,
                    0
                )
                true
            }
        }
    }

    /**
     * Creates a fresh popup per long press, anchored and highlighted on the text view at the given
     * offsets. The double-bangs throw if fromUid, comid or comContent is null, and toInt throws if
     * the uid is not numeric.
     */
    fun commonLongClick(
        item: PostItemB.CommentB, view: View, x: Int, y: Int
    ) {
        //回调
        val opPop = OperationPopupWindow(mContext)
        opPop.anchorView = view
        opPop.highlightView = view
        opPop.relativeX = x
        opPop.relativeY = y
        deleteListener?.invoke(item.fromUid!!.toInt(), item.comid!!, item.comContent!!, opPop)

    }

}
