package com.welmeto.app.ui.adapter

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.pelvovel.repository.bean.message.MsgCommentB
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_05
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.list_comment_msg.view.*

class CommentMsgAdapter(mContext: Context) : BaseRecyclerWithFooterAdapter<Any, MsgCommentB>(
    mContext
) {


    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.apply {
            iv_avatar.loadUrlByCircle(item.fromUserPhotoUrl)
            tv_name.text = item.fromUserNickname
            tv_msg_type.text = if (item.parentId == 0) "评论了你" else "回复了你"
            tv_content.text = "${item.content}"
            tv_circle_and_time.text =
                "${item.groupName} ${second2TimeFormat(item.createTime, DATE_FORMAT_TYPE_05)}"
            if (item.readStatus == 1) {
                setBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
            } else {
                setBackgroundColor(Color.rgb(244, 244, 244))
            }
            if (item.myContent == null || item.myContent == "") {
                tv_origin_content.gone()
            } else {
                tv_origin_content.text = item.myContent
                tv_origin_content.visible()
            }
            setOnClickListener {
                if (item.parentId == 0) {
                    if (item.isProduct == 1) {
                        UIHelper.gotoShopArticleActivity(context, item.gid, item.cid, item.ccid)
                    } else {
                        if (item.isLongText == 1) {
                            UIHelper.gotoArticleDetailActivity(context, item.gid, item.cid, true, item.ccid)
                        } else {
                            UIHelper.gotoPostDetailActivity(
                                context,
                                item.gid,
                                item.cid,
                                item.ccid,
                                canEnterCircle = true
                            )
                        }
                    }
                } else {
                    UIHelper.gotoCommentDetailActivity(
                        context,
                        item.gid,
                        item.cid,
                        item.ccid,
                        if (item.isProduct == 1) {
                            3
                        } else {
                            if (item.isLongText == 1) {
                                2
                            } else {
                                1
                            }
                        }
                    )
                }
            }
        }
    }

    override fun getItemLayoutRes(): Int = R.layout.list_comment_msg

}
