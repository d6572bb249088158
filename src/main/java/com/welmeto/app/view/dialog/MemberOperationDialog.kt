/*
 * Shows a bottom sheet that describes one circle member and lists the management actions the
 * current user may apply to that member. A caller passes the circle and the member through the
 * chained transmit methods, sets onActionListener, then shows the dialog. onCreateDialog inflates
 * the layout and builds a ViewHolder whose init fills the header and works out the action list
 * from the member's role and the circle's settings. The adapter draws each action with its label
 * and colour, and a tap hands the action and member back to the listener, leaving any follow-up to
 * the caller.
 */
package com.welmeto.app.view.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat

import com.pelvovel.repository.bean.CircleMemberB
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_03
import com.pelvovel.universalib.ktx.appendColorSpan
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrl
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.R
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.type.ROLE

import kotlinx.android.synthetic.main.dialog_member_operaion.view.*
import kotlinx.android.synthetic.main.list_member_operaion_item.view.*

class MemberOperationDialog : BottomUpDialog() {
    // Read in the ViewHolder init, so it must be set through transmitCircleInfo before creation;
    // the check in onCreateDialog looks only at the member, and reading an unset lateinit throws.
    private lateinit var circleInfo: CircleInfoB
    private lateinit var circleMemberB: CircleMemberB
    // Captured when the dialog object is constructed; compared with the member's uid and the group
    // admin uid to gate owner-only actions.
    val currentUserID = UserCenter.userInfo!!.uid
    // Receives the tapped action together with the member the sheet was built for; while null,
    // taps do nothing.
    var onActionListener: ((action: MEMBER_ACTION, item: CircleMemberB) -> Unit)? = null

    // Each action carries a string resource for its label and a colour resource for its text;
    // entries that give no colour use the accent text colour.
    enum class MEMBER_ACTION(var string: Int, var color : Int = R.color.colorAccentText) {
        ADD_MGT(R.string.dialog_member_operation_item_add_mgt),
        CANCEL_MGT(R.string.dialog_member_operation_item_cancel_mgt, R.color.colorRed),
        ADD_UNION_HOST(R.string.dialog_member_operation_item_add_union_host),
        CANCEL_UNION_HOST(R.string.dialog_member_operation_item_cancel_union_host, R.color.colorRed),
        ADD_BLOCK(R.string.dialog_member_operation_item_add_block),
        CANCEL_BLOCK(R.string.dialog_member_operation_item_cancel_block),
        ADD_GUEST(R.string.dialog_member_operation_item_add_guest),
        CANCEL_GUEST(R.string.dialog_member_operation_item_cancel_guest, R.color.colorRed),
        ADD_PERMANENT_USER(R.string.dialog_member_operation_item_add_permanent_user),
        CANCEL_PERMANENT_USER(R.string.dialog_member_operation_item_cancel_permanent_user, R.color.colorRed),
        KICK_OUT(R.string.dialog_member_operation_item_kick_out, R.color.colorRed),
    }

    override fun getTagName(): String {
        return "memberOperation"
    }

    // Both setters return the dialog so the calls can be chained before showing it.
    fun transmitCircleInfo(circleInfo: CircleInfoB) : MemberOperationDialog{
        this.circleInfo = circleInfo
        return this
    }
    fun transmitPostItem(item: CircleMemberB) : MemberOperationDialog{
        this.circleMemberB = item
        return this
    }

    // Null until onCreateDialog runs; each creation replaces it with a new holder.
    var holder : ViewHolder? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Recreated by the system, the sheet has lost its member and its listener: it closes.
        if (!::circleMemberB.isInitialized) return super.onCreateDialog(savedInstanceState).also { dismissAllowingStateLoss() }
        // The content is an AlertDialog built around the inflated layout rather than the base
        // class's own dialog.
        val builder = AlertDialog.Builder(activity)
        isCancelable = true


        val view = LayoutInflater.from(context).inflate(R.layout.dialog_member_operaion, null)
        holder = ViewHolder(view)
        builder.setView(view)
        // show() creates and displays the AlertDialog before it is returned.
        return builder.show()
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
        /**
         * context!! needs the fragment to be attached, which holds because the holder is only
         * built from onCreateDialog.
         */
        var mAdapter = MemberOperationAdapter(context!!)
        val dataList = ArrayList<MEMBER_ACTION>()
        init {
            itemView.iv_avatar.loadUrl(circleMemberB.photoUrl)
            itemView.tv_nickname.text = circleMemberB.nickname
            // joinTime is passed to the seconds formatter with format type 03, and a joined suffix
            // is appended.
            itemView.tv_time.text = second2TimeFormat(circleMemberB.joinTime, DATE_FORMAT_TYPE_03)  + " 加入"

            // A circle with feeType 0, a member of role 0, 1 or 2, or a permanent member all show
            // long-term validity; only other cases read expireDays.
            itemView.tv_expire_time.text = if (circleInfo.feeType == 0){
                "长期有效"
            }else if(circleMemberB.role == 0 || circleMemberB.role == 1 || circleMemberB.role == 2){
                "长期有效"
            }else if(circleMemberB.isPermanent == 1){
                "长期有效"
            }else{
                when{
                    // A positive value counts days since expiry: 3 gives the expired text with 3
                    // in a colour span. Zero or less is negated for the days left, so -5 reads as
                    // expiring in 5 days and 0 as in 0 days.
                    circleMemberB.expireDays > 0 ->{
                        SpannableStringBuilder("").apply {
                            append("已到期 ")
                            appendColorSpan(circleMemberB.expireDays.toString(), 0xFFFA3232.toInt())
                            append(" 天")
                        }
                    }
                    else ->{
                        "${- circleMemberB.expireDays} 天后到期"
                    }
                }
            }


            when{
                // The renew tag shows only after at least one renewal, and tapping it toasts the
                // renewal count.
                circleMemberB.rechargeCount > 0 ->{
                    itemView.tv_renew_tag.text = "铁粉${circleMemberB.rechargeCount}"
                    itemView.tv_renew_tag.setOnClickListener {
                        itemView.toast(itemView.context,"TA在本圈子累次续费达${circleMemberB.rechargeCount}次")
                    }
                    itemView.tv_renew_tag.visible()
                }
                else ->{
                    itemView.tv_renew_tag.gone()
                }
            }

            when{
                // Status 1 picks the normal icon, any other positive value the expired icon, and
                // zero or less hides the tag.
                circleMemberB.aiAccountStatus > 0 ->{
                    if (circleMemberB.aiAccountStatus == 1){
                        itemView.iv_ai_tag.setImageResource(R.drawable.ic_ai_account_normal)
                    }else{
                        itemView.iv_ai_tag.setImageResource(R.drawable.ic_ai_account_expire)
                    }
                    itemView.iv_ai_tag.visible()
                }
                else ->{
                    itemView.iv_ai_tag.gone()
                }
            }

            // Cancel is the only control in this sheet that closes it.
            itemView.tv_cancel.setOnClickListener { this@MemberOperationDialog.dismiss() }

            // Role 0 is labelled owner when the member is the group admin and union owner
            // otherwise. Role 4 shows the block label only to a viewer whose circle role is 0 or
            // 1. Unlisted roles hide the tag.
            when(circleMemberB.role){
                0 ->{
                    if (circleMemberB.uid == circleInfo.groupAdminUid){
                        itemView.tv_tag.visible()
                        itemView.tv_tag.text = itemView.context.getString(R.string.circle_member_role_owner)
                    }else{
                        itemView.tv_tag.visible()
                        itemView.tv_tag.text = itemView.context.getString(R.string.circle_member_role_union_owner)
                    }

                }
                1 ->{
                    itemView.tv_tag.visible()
                    itemView.tv_tag.text = itemView.context.getString(R.string.circle_member_role_mgt)
                }
                2 ->{
                    itemView.tv_tag.visible()
                    itemView.tv_tag.text = itemView.context.getString(R.string.circle_member_role_guest)
                }
                4 ->{
                    if(circleInfo.userRole == 0 || circleInfo.userRole == 1){
                        itemView.tv_tag.visible()
                        itemView.tv_tag.text = itemView.context.getString(R.string.circle_member_block)
                    }else{
                        itemView.tv_tag.gone()
                    }
                }
                else ->{
                    itemView.tv_tag.gone()
                }
            }


            itemView.mRecyclerView.itemAnimator = androidx.recyclerview.widget.DefaultItemAnimator()
            // A one-column grid stacks the actions vertically.
            itemView.mRecyclerView.layoutManager = androidx.recyclerview.widget.GridLayoutManager(itemView.context, 1)
            itemView.mRecyclerView.adapter = mAdapter

            //当前用户身份
            val myRole = circleInfo.userRole
            //目标用户身份
            val currentRole = circleMemberB.role
            // An owner target gets only cancel union host, and only when it is not the viewer and
            // the viewer is an owner who is also the group admin. Admin and guest targets get the
            // matching cancel action without any check on the viewer's role.
            when(currentRole){
                ROLE.OWNER.code ->{
                    if (circleMemberB.uid != currentUserID ){
                        if (circleInfo.userRole == ROLE.OWNER.code){
                            if (circleInfo.groupAdminUid == currentUserID){
                                //圈主超管可以移除小U
                                dataList.add(MEMBER_ACTION.CANCEL_UNION_HOST)
                            }
                        }
                    }

                }
                ROLE.ADMIN.code ->{
                    dataList.add(MEMBER_ACTION.CANCEL_MGT)

                }
                ROLE.GUEST.code ->{
                    dataList.add(MEMBER_ACTION.CANCEL_GUEST)
                }
                // The order is fixed. A viewer who is owner and group admin, with
                // ownerSwitchStatus 1, in a type 1 circle, facing a non-permanent target, gets
                // ADD_MGT, ADD_GUEST, ADD_UNION_HOST, ADD_PERMANENT_USER, ADD_BLOCK, KICK_OUT. A
                // viewer who is not owner loses the first and third.
                ROLE.NORMAL.code ->{
                    if (myRole == ROLE.OWNER.code){
                        //圈主授权为运营
                        dataList.add(MEMBER_ACTION.ADD_MGT)
                    }

                    //授予嘉宾身份
                    dataList.add(MEMBER_ACTION.ADD_GUEST)

                    //圈主超管并且当前圈开启圈主转让功能时,授权为第二圈主
                    if (circleInfo.ownerSwitchStatus == 1 && circleInfo.userRole == ROLE.OWNER.code && circleInfo.groupAdminUid == currentUserID){
                        dataList.add(MEMBER_ACTION.ADD_UNION_HOST)
                    }

                    // The permanent toggle appears only for circle type 1; isPermanent 0 offers
                    // granting it, and any other value offers removal.
                    if (circleInfo.type == 1){
                        if (circleMemberB.isPermanent == 0){
                            //授权为永久用户
                            dataList.add(MEMBER_ACTION.ADD_PERMANENT_USER)
                        }else{
                            //移除永久用户
                            dataList.add(MEMBER_ACTION.CANCEL_PERMANENT_USER)
                        }
                    }

                    //加入黑名单
                    dataList.add(MEMBER_ACTION.ADD_BLOCK)

                    //踢出操作
                    dataList.add(MEMBER_ACTION.KICK_OUT)

                }
                ROLE.BLOCK.code ->{
                    //取消用户禁止状态
                    dataList.add(MEMBER_ACTION.CANCEL_BLOCK)

                    //踢出操作
                    dataList.add(MEMBER_ACTION.KICK_OUT)

                }
                else ->{
                    // Any target role not matched above gets guest, block and kick.
                    dataList.add(MEMBER_ACTION.ADD_GUEST)

                    dataList.add(MEMBER_ACTION.ADD_BLOCK)

                    //踢出操作
                    dataList.add(MEMBER_ACTION.KICK_OUT)
                }
            }

            // The list is built once, inside the holder's init.
            mAdapter.setDataToAdapter(dataList)
            // The second callback argument is ignored; the listener gets the tapped action and the
            // member captured when the holder was built.
            mAdapter.setOnItemClick { action, _ ->
                onActionListener?.invoke(action, circleMemberB)

            }
        }
    }

    inner class MemberOperationAdapter(mContext: Context) : BaseRecyclerAdapter<BaseB, MEMBER_ACTION>(mContext){
        override fun getItemLayoutRes(): Int {
            return R.layout.list_member_operaion_item
        }

        override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
            // Items are MEMBER_ACTION values, cast back from the adapter's generic item type.
            val item = getItem(position) as MEMBER_ACTION
            holder.itemView.apply {
                tv_action.text = mContext.getString(item.string)
                // ContextCompat turns the action's colour resource into a colour value for the
                // text.
                tv_action.setTextColor(ContextCompat.getColor(mContext, item.color))
            }
        }
    }
}
