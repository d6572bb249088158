/*
 * Binds a profile list: a header built from a UserInfoB and menu rows built from MenuItemB
 * entries, both held by BaseRecyclerAdapter. The header shows the avatar, nickname, two counters
 * and an auth badge. Counter taps go to onHeaderClickListener, and avatar or user info taps open
 * the user info screen through UIHelper. Menu rows take their title and left icon from resource
 * ids and get a top margin at fixed positions.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import com.pelvovel.repository.bean.me.MenuItemB
import com.pelvovel.repository.bean.me.UserInfoB
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.loadUrl
import com.pelvovel.universalib.ktx.setLeftDrawable
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.list_me_menu_header.view.*
import kotlinx.android.synthetic.main.list_me_menu_item.view.*

class MeAdapter(mContext: Context) : BaseRecyclerAdapter<UserInfoB, MenuItemB>(mContext) {

    override fun getItemLayoutRes(): Int {
        return R.layout.list_me_menu_item
    }

    override fun getHeaderLayoutRes(): Int {
        return R.layout.list_me_menu_header
    }

    override fun headerViewChange(holder: BaseRecyclerViewHolder) {
        // When headerData is null, the avatar and texts keep what they had, but the click
        // listeners below are still attached.
        headerData?.let { headerItem ->
            with(holder.itemView) {
                iv_avatar.loadUrl(headerItem.photoUrl)
                iv_avatar.setOnClickListener {
                    UIHelper.gotoUserInfoActivity(mContext)
                }
                tv_nickname.text = headerItem.nickname
                tv_present_count.text = headerItem.postCount!!.reportCnt.toString()
                tv_collect_count.text = headerItem.postCount!!.collectCnt.toString()
                // The badge is a ringed oval whose fill color depends only on whether authStatus
                // equals 9.
                iv_auth_state.background = if (headerItem.authStatus != 9) GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(0xff999999.toInt())
                    setStroke(context.dip2px(2f), 0xffffffff.toInt())
                } else GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(0xff07c160.toInt())
                    setStroke(context.dip2px(2f), 0xffffffff.toInt())
                }
            }
        }
        // The count and title views of each counter share one callback, so tapping either opens
        // the same list; with no listener set, these taps do nothing.
        holder.itemView.tv_present_count.setOnClickListener {
            onHeaderClickListener?.presentList()
        }
        holder.itemView.tv_present_title.setOnClickListener {
            onHeaderClickListener?.presentList()
        }
        holder.itemView.tv_collect_count.setOnClickListener {
            onHeaderClickListener?.collectList()
        }
        holder.itemView.tv_collect_title.setOnClickListener {
            onHeaderClickListener?.collectList()
        }

        holder.itemView.cl_user_info.setOnClickListenerPro {
            UIHelper.gotoUserInfoActivity(holder.itemView.context)
        }
    }

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val data = getItem(position)
        holder.itemView.tvTitle.text = mContext.getString(data.stringRes)
        holder.itemView.tvTitle.setLeftDrawable(data.iconRes)
        when (position) {
            // Both branches set margins because recycled views keep their old layout params. For
            // example, position 2 gets an 8dp top margin and position 3 is reset to zero.
            0, 2, 4 -> (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, mContext.dip2px(8f), 0, 0)
            else -> (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, 0)
        }
    }

    interface OnHeaderClickListener {
        fun presentList()
        fun collectList()
    }

    var onHeaderClickListener: OnHeaderClickListener? = null
}
