package com.welmeto.app.ui.adapter

import android.content.Context
import com.pelvovel.repository.bean.message.MessageCnt
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.isNotificationEnabled
import com.pelvovel.universalib.ktx.openAppInfoPage
import com.pelvovel.universalib.ktx.showAllViews
import com.pelvovel.universalib.ktx.toastFail
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.list_message_comment_header.view.*

class CommentMsgListAdapter(mContext: Context) : BaseRecyclerAdapter<MessageCnt, Any>(mContext) {

    override fun getHeaderLayoutRes(): Int = R.layout.list_message_comment_header

    override fun getItemLayoutRes(): Int = R.layout.list_message_comment_item

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {

    }

    override fun headerViewChange(holder: BaseRecyclerViewHolder) {
        super.headerViewChange(holder)
        holder.itemView.apply {
            UserCenter.userInfo?.apply {
                if(verifyMenu==1){
                    showAllViews(view_line_1,cl_apply)
                }
            }
            headerData?.apply {
                if(myAskAnsweredCnt>0){
                    iv_ask_dot.visible()
                }else{
                    iv_ask_dot.gone()
                }
                if(imCnt>0){
                    iv_chat_dot.visible()
                }else{
                    iv_chat_dot.gone()
                }

                if(sysCnt>0){
                    iv_notification_dot.visible()
                }else{
                    iv_notification_dot.gone()
                }

                if(verifyCnt>0){
                    iv_apply_dot.visible()
                }else{
                    iv_apply_dot.gone()
                }

                if(myAnswerUnansweredCnt>0){
                    iv_answer_dot.visible()
                }else{
                    iv_answer_dot.gone()
                }

                if(replyCnt>0){
                    iv_comment_dot.visible()
                }else{
                    iv_comment_dot.gone()
                }
            }
            if (context.isNotificationEnabled()) {
                cl_notification_tip.gone()
            } else {
                cl_notification_tip.visible()
            }
            iv_close.setOnClickListener {
                cl_notification_tip.gone()
            }
            cl_notification_tip.setOnClickListener {
                context.openAppInfoPage()
            }
            cl_notification.setOnClickListener {
                UIHelper.gotoNotificationCenterActivity(mContext)
                iv_notification_dot.gone()
            }
            cl_apply.setOnClickListener {
                UIHelper.gotoEnterCircleApplyListActivity(mContext)
                iv_apply_dot.gone()
            }
            cl_comment_msg.setOnClickListener {
                UIHelper.gotoCommentMsgListActivity(context)
                iv_comment_dot.gone()
            }
            cl_ask_msg.setOnClickListener {
                UIHelper.gotoMyAskActivity(context, headerData==null || headerData!!.myAskAnsweredCnt != 0)
                iv_ask_dot.gone()
            }
            cl_answer_msg.setOnClickListener {
                UIHelper.gotoMyAnswerActivity(context)
                iv_answer_dot.gone()
            }
            cl_chat.setOnClickListener {
                toastFail(context, "功能升级中，敬请期待")
            }
        }

    }

}
