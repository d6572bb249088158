/*
 * Binds each member of a like list to a list_like_item row showing an avatar, a nickname, a
 * renewal tag and an AI-account badge. Tapping the avatar passes the member's uid to
 * onClickAvatarListener, and tapping the renewal tag shows a toast that includes the recharge
 * count.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.pelvovel.repository.bean.CircleMemberB
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrl
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.R
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter

import de.hdodenhof.circleimageview.CircleImageView

class LikeListAdapter(mContext: Context) :
    BaseRecyclerWithFooterAdapter<BaseB, CircleMemberB>(mContext) {

    /**
     * Receives the tapped member's uid; while it is null, avatar taps do nothing.
     */
    var onClickAvatarListener: ((userId: Int) -> Unit)? = null

    override fun getItemLayoutRes(): Int {
        return R.layout.list_like_item
    }

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val itemView = holder.itemView
        val item = getItem(position)

        itemView.findViewById<CircleImageView>(R.id.iv_avatar).loadUrl(item.photoUrl)
        itemView.findViewById<CircleImageView>(R.id.iv_avatar).setOnClickListener {
            onClickAvatarListener?.invoke(item.uid)
        }
        itemView.findViewById<TextView>(R.id.tv_name).text = item.nickname

        // The tag appears only when rechargeCount is above zero, with the count appended to its
        // text, e.g. 3 gives the label followed by 3; both branches set visibility, so a recycled
        // row never keeps a stale tag.
        if (item.rechargeCount > 0) {
            itemView.findViewById<TextView>(R.id.tv_renew_tag).text = "铁粉${item.rechargeCount}"
            itemView.findViewById<TextView>(R.id.tv_renew_tag).setOnClickListener {
                itemView.toast(itemView.context, "TA在本圈子累次续费达${item.rechargeCount}次")
            }
            itemView.findViewById<TextView>(R.id.tv_renew_tag).visible()
        } else {
            itemView.findViewById<TextView>(R.id.tv_renew_tag).gone()
        }

        // An aiAccountStatus of 1 uses the normal icon, any other positive value uses the expire
        // icon, and zero or below hides the badge.
        if (item.aiAccountStatus > 0) {
            if (item.aiAccountStatus == 1) {
                itemView.findViewById<ImageView>(R.id.iv_ai_tag).setImageResource(R.drawable.ic_ai_account_normal)
            } else {
                itemView.findViewById<ImageView>(R.id.iv_ai_tag).setImageResource(R.drawable.ic_ai_account_expire)
            }
            itemView.findViewById<ImageView>(R.id.iv_ai_tag).visible()
        } else {
            itemView.findViewById<ImageView>(R.id.iv_ai_tag).gone()
        }

    }
}
