/*
 * Binds circle ask entries to rows, showing the person's avatar, role badge, nickname, intro and
 * answer count. Whether the public and private ask actions appear depends on flags in the
 * circleInfo passed at construction. Taps are not handled here. Each one is forwarded to
 * onAskActionListener, which the host sets after creating the adapter. Because circleAdminUid and
 * circleInfo are fixed for the adapter's lifetime, every row applies the same visibility rules and
 * the same owner test.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelvovel.repository.bean.AskB
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.R
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter

class AskListAdapter(mContext: Context, val circleAdminUid: Int, val circleInfo: CircleInfoB) : BaseRecyclerWithFooterAdapter<BaseB, AskB>(mContext) {
    override fun getItemLayoutRes(): Int = R.layout.list_ask_item

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val itemData = getItem(position)
        val itemView = holder.itemView

        // 如果禁止公开提问，隐藏向他提问
        if (circleInfo.prohibitPublicQuestion == 1) {
            // A flag value of 1 hides the action together with its divider line. Any other value
            // leaves both as the layout inflated them.
            itemView.findViewById<TextView>(R.id.tv_to_ask).gone()
            itemView.findViewById<View>(R.id.view_line_1).gone()
        }

        // 如果禁止建议私密提问，隐藏私密提问
        if (circleInfo.prohibitPrivateQuestion == 1) {
            itemView.findViewById<TextView>(R.id.tv_privacy_ask).gone()
            itemView.findViewById<View>(R.id.view_line_2).gone()
        }

        itemView
            .findViewById<ImageView>(R.id.iv_avatar)
            .loadUrlByCircle(itemData.photoUrl)

        itemView
            .findViewById<ImageView>(R.id.iv_avatar)
            .setOnClickListenerPro {
                // 监听头像
                onAskActionListener?.jumpToTimeLinePage(itemData)
            }

        // 回答数
        itemView
            .findViewById<TextView>(R.id.tv_answer_cnt)
            .text = "回答 ${itemData.replyCnt}"

        // 查看回答
        itemView
            .findViewById<TextView>(R.id.tv_answer_cnt)
            .setOnClickListener {
                // Tapping the answer count leads to the same timeline callback as tapping the
                // avatar.
                onAskActionListener?.jumpToTimeLinePage(itemData)
            }

        // 向他提问
        itemView
            .findViewById<TextView>(R.id.tv_to_ask)
            .setOnClickListenerPro {
                onAskActionListener?.ask(itemData)
            }

        // 私密提问
        itemView
            .findViewById<TextView>(R.id.tv_privacy_ask)
            .setOnClickListener {
                onAskActionListener?.privacyAsk(itemData)
            }

        // 角色
        when {
            "0" == itemData.role -> {
                // Role "0" shows the owner icon. The label then depends on whether this entry's
                // uid equals circleAdminUid.
                itemView
                    .findViewById<ImageView>(R.id.iv_role_tag)
                    .setImageResource(R.drawable.circle_detail_post_tag_owner)
                itemView
                    .findViewById<ImageView>(R.id.iv_role_tag)
                    .visible()
                itemView
                    .findViewById<TextView>(R.id.tv_tag)
                    .text = if (itemData.uid == circleAdminUid) "圈主" else "联合圈主"
                itemView
                    .findViewById<TextView>(R.id.tv_tag)
                    .visible()
            }
            "2" == itemData.role -> {
                itemView
                    .findViewById<ImageView>(R.id.iv_role_tag)
                    .setImageResource(R.drawable.circle_detail_post_tag_guest)
                itemView
                    .findViewById<ImageView>(R.id.iv_role_tag)
                    .visible()
                itemView
                    .findViewById<TextView>(R.id.tv_tag)
                    .text = "嘉宾"
                itemView
                    .findViewById<TextView>(R.id.tv_tag)
                    .visible()
            }
            "1" == itemData.role -> {
                // Role "1" shows only the admin text label and hides the icon.
                itemView
                    .findViewById<TextView>(R.id.tv_tag)
                    .text = "管理员"
                itemView
                    .findViewById<TextView>(R.id.tv_tag)
                    .visible()
                itemView
                    .findViewById<ImageView>(R.id.iv_role_tag)
                    .gone()
            }
            else -> {
                // Any other role string, including null, hides both the icon and the label.
                itemView
                    .findViewById<ImageView>(R.id.iv_role_tag)
                    .gone()
                itemView
                    .findViewById<TextView>(R.id.tv_tag)
                    .gone()
            }
        }

        // 昵称
        itemView
            .findViewById<TextView>(R.id.tv_title)
            .text = itemData.nickname

        // 简介
        if (TextUtils.isEmpty(itemData.remark)) {
            // TextUtils.isEmpty treats both null and "" as empty, so either case shows the
            // placeholder intro.
            itemView
                .findViewById<TextView>(R.id.tv_content)
                .text = "这个人很懒，什么都没有留下。"
        } else {
            itemView
                .findViewById<TextView>(R.id.tv_content)
                .text = itemData.remark
        }

        // 自己的简介点击可修改
        if (itemData.uid == UserCenter.getUserInfo()?.uid) {
            // The edit listener is attached only when the entry's uid matches the logged-in
            // user's. If UserCenter returns no user info, the comparison is against null and no
            // listener is set.
            itemView.findViewById<TextView>(R.id.tv_content).setOnClickListener {
                onAskActionListener?.modifyRemark(itemData, position)
            }
        }
    }

    /**
     * While this is null, every tap in a row does nothing, because each call goes through a safe
     * call.
     */
    var onAskActionListener: OnAskActionListener? = null

    /**
     * modifyRemark is called when users tap their own intro.
     */
    interface OnAskActionListener {
        /**
         * Triggered by taps on both the avatar and the answer count.
         */
        fun jumpToTimeLinePage(ask: AskB)

        /**
         * Triggered by the public ask action, which is hidden when prohibitPublicQuestion is 1.
         */
        fun ask(ask: AskB)

        /**
         * Triggered by the private ask action, which is hidden when prohibitPrivateQuestion is 1.
         */
        fun privacyAsk(ask: AskB)

        fun modifyRemark(ask: AskB, position: Int)
    }
}
