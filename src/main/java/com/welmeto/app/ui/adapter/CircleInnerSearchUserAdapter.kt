/*
 * Binds circle member search results into a list with a header and a footer, highlighting the
 * search keyword in each nickname. Each row reads the current keyword from the hosting search
 * activity when it is bound, so that activity must be the adapter's context. Tapping a row opens
 * that member's publish list for the circle given by gid.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.pelvovel.repository.bean.SearchInCircleB
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.dyeAllStr
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R
import com.welmeto.app.ktx.loadAvatar
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import com.welmeto.app.ui.activity.CircleInnerSearchActivity
import com.welmeto.app.utils.UIHelper

class CircleInnerSearchUserAdapter(mContext: Context, val gid:Int) :
    BaseRecyclerWithFooterAdapter<Any, SearchInCircleB.MemeberListBean>(mContext) {

    override fun getItemLayoutRes(): Int = R.layout.list_circle_inner_search_user

    override fun getHeaderLayoutRes(): Int = R.layout.header_circle_inner_search

    /**
     * The header is hidden when there are no results, so an empty list shows no caption above it.
     */
    override fun headerViewChange(holder: BaseRecyclerViewHolder) {
        if (dataList.isEmpty())
            holder.itemView.gone()
        else {
            holder.itemView.findViewById<TextView>(R.id.tv_text).text = "相关用户"
            holder.itemView.visible()
        }
    }

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val mData = getItem(position)
        // The cast throws ClassCastException for any other context, and the keyword is read on
        // every bind, so a rebind picks up the latest keyword.
        val keyWords = (mContext as CircleInnerSearchActivity).keyWords
        val padding = mContext.dip2px(16f)
        // Only the first row gets top padding, so two adjacent rows are 16dp apart rather than
        // 32dp.
        if(position == 0)
            holder.itemView.setPadding(padding,padding,padding,padding)
        else  holder.itemView.setPadding(padding,0,padding,padding)
        // The literal 0xFFFA3232 is above Int.MAX_VALUE, so Kotlin types it as a Long, and toInt
        // keeps the same 32 bits as an ARGB color int for dyeAllStr.
        with(holder.itemView){
            //头像
            findViewById<ImageView>(R.id.iv_avatar).loadAvatar(mData.photoUrl)
            //昵称
            findViewById<TextView>(R.id.tv_nickname).text = mData.nickname.dyeAllStr(keyWords,0xFFFA3232.toInt())

            //铁粉标志
            if (mData.rechargeCount > 0) {
                // With rechargeCount 3 the tag reads 铁粉3, and a tap toasts the same count.
                findViewById<TextView>(R.id.tv_renew_tag).text = "铁粉${mData.rechargeCount}"
                findViewById<TextView>(R.id.tv_renew_tag).setOnClickListener {
                    this@CircleInnerSearchUserAdapter.toast(mContext, "TA在本圈子累次续费达${mData.rechargeCount}次")
                }
                findViewById<TextView>(R.id.tv_renew_tag).visible()
            } else
                findViewById<TextView>(R.id.tv_renew_tag).gone()

            //AI人格标识
            when (mData.aiAccountStatus) {
                in Int.MIN_VALUE..0 -> {
                    findViewById<ImageView>(R.id.iv_ai_tag).gone()
                }
                // Values of zero or below hide the badge, 1 shows the normal icon, and any other
                // value, such as 2, shows the expired icon.
                1 -> {
                    findViewById<ImageView>(R.id.iv_ai_tag).setImageResource(R.drawable.ic_ai_account_normal)
                    findViewById<ImageView>(R.id.iv_ai_tag).visible()
                }
                else -> {
                    findViewById<ImageView>(R.id.iv_ai_tag).setImageResource(R.drawable.ic_ai_account_expire)
                    findViewById<ImageView>(R.id.iv_ai_tag).visible()
                }
            }

            // The listener is replaced on each bind, so a recycled row opens the member it
            // currently shows.
            setOnClickListener {
                UIHelper.gotoPublishListOthersActivity(mContext,gid,mData.uid)
            }
        }
    }
}
