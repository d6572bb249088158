/*
 * Binds each request to join a group to a list row showing the avatar, the name, the target group,
 * the remark, the time and an optional attached picture. itemViewChange reads the item at a
 * position, fills the views, then picks a styling helper from verifyStatus: status 0 calls
 * initEnableView, and statuses 1 to 3 call initDisableView with a fixed label. Both helpers set
 * the same three text colors and the state view, so for statuses 0 to 3 each bind fully restyles a
 * reused row. Tapping a row opens the request screen with the item's id, gid and uid.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.view.View
import com.pelvovel.repository.bean.circle.CircleAuditListB
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_08
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.BaseActivity
import com.welmeto.app.R
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.list_enter_circle_apply_list.view.*

class EnterCircleApplyListAdapter constructor(mContext: Context) :
    BaseRecyclerWithFooterAdapter<Any, CircleAuditListB>(mContext) {
    override fun getItemLayoutRes(): Int = R.layout.list_enter_circle_apply_list

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        val itemView = holder.itemView
        itemView.iv_avatar.loadUrlByCircle(item.photo)
        itemView.tv_username.text = item.nickname
        // The group name is preceded by a fixed phrase with a space on each side, so a groupName
        // of "Books" shows as space, phrase, space, Books.
        itemView.tv_circle_name.text = StringBuilder().apply {
            append(" 申请加入 ")
            append(item.groupName)
        }.toString()
        itemView.tv_content.text = item.remark
        itemView.tv_time.text = second2TimeFormat(item.time, DATE_FORMAT_TYPE_08)

        // A null or empty picture hides the image view; the else branch calls visible() again
        // because a recycled row may have been hidden by an earlier bind.
        if (item.applyPic.isNullOrEmpty()) {
            itemView.iv_image.gone()
        } else {
            // The non-null assertion holds because the check above has ruled out null.
            itemView.iv_image.loadUrlByRound(item.applyPic!!, 6)
            itemView.iv_image.visible()
        }

        when (item.verifyStatus) {
            0 -> {
                initEnableView(itemView)
            }
            1 -> {
                initDisableView(itemView, "已通过")
            }
            2 -> {
                initDisableView(itemView, "已忽略")
            }
            3 -> {
                initDisableView(itemView, "已过期")
            }
        }

        // A new listener is set on each bind so that the captured item matches this position; the
        // row's context must be a BaseActivity or the cast throws ClassCastException.
        itemView.setOnClickListener {
            UIHelper.gotoEnterCircleApplyActivity(
                itemView.context as BaseActivity,
                item.id,
                item.gid,
                item.uid
            )
        }
    }

    // Used for status 0: blue username, dark content text and a hidden state label. The ARGB
    // literals exceed Int range, so they are Long, and toInt() keeps the same 32 color bits.
    fun initEnableView(itemView: View) {
        itemView.tv_username.setTextColor(0xFF576B95.toInt())
        itemView.tv_circle_name.setTextColor(0xFF333333.toInt())
        itemView.tv_content.setTextColor(0xFF333333.toInt())
        itemView.tv_state.gone()
    }

    // Used for statuses 1 to 3: greys all three texts and shows stateStr, which replaces any label
    // a recycled row had or had hidden.
    fun initDisableView(itemView: View, stateStr: String) {
        itemView.tv_username.setTextColor(0xFF999999.toInt())
        itemView.tv_circle_name.setTextColor(0xFF999999.toInt())
        itemView.tv_content.setTextColor(0xFF999999.toInt())
        itemView.tv_state.text = stateStr
        itemView.tv_state.visible()
    }
}
