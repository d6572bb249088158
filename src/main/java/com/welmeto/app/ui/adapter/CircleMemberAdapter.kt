/*
 * Binds a circle's member list into a RecyclerView, using a base adapter with a header and footer
 * whose header data is a pair of nullable counts. The header shows the blocked count and, only for
 * a circle with a fee, the unrenewed count, and both entries open the member-block screen with
 * circleInfo. Each row loads the avatar, highlights keyWord in the nickname and, for the UNRENEWAL
 * type, adds an expiry line. It then picks the tag text and whether the "more" button shows from
 * the member's role and the viewer's circleInfo.userRole. Taps on "more" go to
 * onMoreClickListener, and a row tap opens the member's page only for some isPromptExpire values.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.text.SpannableStringBuilder
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.pelvovel.repository.bean.CircleMemberB
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_03
import com.pelvovel.universalib.ktx.appendColorSpan
import com.pelvovel.universalib.ktx.dyeByKeyword
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrl
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import com.welmeto.app.utils.UIHelper
import de.hdodenhof.circleimageview.CircleImageView

/**
 * circleInfo and keyWord are read at bind time, so replacing them changes only the header and rows
 * bound afterwards.
 */
open class CircleMemberAdapter(
    mContext: Context,
    var circleInfo: CircleInfoB,  //圈子信息
    val type: Type //类型
) : BaseRecyclerWithFooterAdapter<Pair<Int?, Int?>, CircleMemberB>(mContext) {

    /**
     * Called with the row's bean and adapter position when iv_more is tapped; while null, those
     * taps do nothing.
     */
    var onMoreClickListener: ((bean: CircleMemberB, position: Int) -> Unit)? = null

    /** 高亮关键字 */
    var keyWord: String = ""

    /**
     * In this adapter, type is only checked for UNRENEWAL to add the expiry line; NORMAL and BLOCK
     * rows render the same.
     */
    enum class Type {
        NORMAL,  //普通成员列表
        BLOCK,   //已拉黑成员
        UNRENEWAL//未续费成员
    }

    override fun headerViewChange(holder: BaseRecyclerViewHolder) {
        holder.itemView.run {
            //已拉黑成员
            findViewById<FrameLayout>(R.id.fl_block).setOnClickListener {
                UIHelper.gotoMemberBlockActivity(context, circleInfo)
            }
            // If the header data or its first value is null, the Elvis gives "" so the count view
            // is blank instead of showing "null".
            findViewById<TextView>(R.id.tv_block_count).text = "${getHeaderData()?.first ?: ""}"

            //未续费成员
            if (circleInfo.fee == 0.0) {    //未收费，不显示
                findViewById<FrameLayout>(R.id.fl_unrenewal).gone()
            } else {
                findViewById<FrameLayout>(R.id.fl_unrenewal).visible()
                findViewById<FrameLayout>(R.id.fl_unrenewal).setOnClickListener {
                    // Same screen as the blocked entry, told by the extra true argument to show
                    // unrenewed members.
                    UIHelper.gotoMemberBlockActivity(context, circleInfo, true)
                }
                findViewById<TextView>(R.id.tv_unrenewal_count).text = "${getHeaderData()?.second ?: ""}"
            }
        }
    }

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val bean = getItem(position)
        holder.itemView.run {
            //头像
            findViewById<CircleImageView>(R.id.iv_avatar).loadUrl(bean.photoUrl)
            //昵称
            findViewById<TextView>(R.id.tv_name).text = bean.nickname
            findViewById<TextView>(R.id.tv_name).dyeByKeyword(keyWord, R.color.colorRed)

            //未续费成员的显示
            if (type == Type.UNRENEWAL) {
                val builder = SpannableStringBuilder()
                builder.append("${bean.expireTime.second2TimeFormat(DATE_FORMAT_TYPE_03)} 到期，已到期 ")
                // The hex literal is an ARGB Long in Kotlin, hence toInt() to pass it as a color
                // Int.
                builder.appendColorSpan("${bean.expireDays}", 0xFFFA3232.toInt())
                builder.append(" 天")
                findViewById<TextView>(R.id.tv_time).text = builder
                findViewById<TextView>(R.id.tv_time).visible()
            }

            // Every branch sets both the tag and the "more" visibility, so a recycled row never
            // keeps the previous member's state.
            when (bean.role) {
                // A blocked member shows the tag and "more" only when the viewer's userRole is 0
                // or 1; otherwise both are hidden.
                4 -> if (circleInfo.userRole == 0 || circleInfo.userRole == 1) { //拉黑
                    //头衔
                    findViewById<TextView>(R.id.tv_tag).visible()
                    findViewById<TextView>(R.id.tv_tag).run {
                        text = mContext.getString(R.string.circle_member_block)
                    }
                    //更多
                    findViewById<ImageView>(R.id.iv_more).visible()
                } else {
                    //头衔/更多
                    findViewById<TextView>(R.id.tv_tag).gone()
                    findViewById<ImageView>(R.id.iv_more).gone()
                }
                2 -> { //游客
                    //头衔
                    findViewById<TextView>(R.id.tv_tag).visible()
                    findViewById<TextView>(R.id.tv_tag).run {
                        text = mContext.getString(R.string.circle_member_role_guest)
                    }
                    //更多
                    if (circleInfo.userRole == 0 || circleInfo.userRole == 1) {
                        findViewById<ImageView>(R.id.iv_more).visible()
                    } else {
                        findViewById<ImageView>(R.id.iv_more).gone()
                    }
                }
                1 -> { //管理员
                    //头衔
                    findViewById<TextView>(R.id.tv_tag).visible()
                    findViewById<TextView>(R.id.tv_tag).run {
                        text = mContext.getString(R.string.circle_member_role_mgt)
                    }
                    //更多
                    if (circleInfo.userRole == 0) {
                        findViewById<ImageView>(R.id.iv_more).visible()
                    } else {
                        findViewById<ImageView>(R.id.iv_more).gone()
                    }
                }
                // Role 0 splits on whether this member is groupAdminUid; that member never gets a
                // "more" button.
                0 -> if (bean.uid == circleInfo.groupAdminUid) { //楼主
                    //头衔
                    findViewById<TextView>(R.id.tv_tag).visible()
                    findViewById<TextView>(R.id.tv_tag).run {
                        text = mContext.getString(R.string.circle_member_role_owner)
                    }
                    //更多
                    findViewById<ImageView>(R.id.iv_more).gone()
                } else { //联盟主
                    //头衔：联盟主
                    findViewById<TextView>(R.id.tv_tag).visible()
                    findViewById<TextView>(R.id.tv_tag).run {
                        text = mContext.getString(R.string.circle_member_role_union_owner)
                    }
                    //更多
                    val selfId = UserCenter.user!!.id.toInt()
                    // For example, a viewer with userRole 0 who is also groupAdminUid sees "more"
                    // on union owners; anyone else does not.
                    if (circleInfo.userRole == 0 && circleInfo.groupAdminUid == selfId) {
                        findViewById<ImageView>(R.id.iv_more).visible()
                    } else {
                        findViewById<ImageView>(R.id.iv_more).gone()
                    }
                }
                else -> {
                    //头衔/更多
                    findViewById<TextView>(R.id.tv_tag).gone()
                    if (circleInfo.userRole == 0 || circleInfo.userRole == 1) {
                        findViewById<ImageView>(R.id.iv_more).visible()
                    } else {
                        findViewById<ImageView>(R.id.iv_more).gone()
                    }
                }
            }
            // Set again on every bind, so the lambda captures this row's current bean and
            // position.
            findViewById<ImageView>(R.id.iv_more).setOnClickListener {
                onMoreClickListener?.invoke(bean, position)
            }

            setOnClickListener {
                // For any other isPromptExpire value, tapping the row does nothing.
                if (circleInfo.isPromptExpire == 0 || circleInfo.isPromptExpire == 1) {
                    //跳转他人中心
                    UIHelper.gotoPublishListOthersActivity(mContext, circleInfo.gid, bean.uid)
                }
            }
        }
    }

    override fun getHeaderLayoutRes(): Int = R.layout.list_member_header
    override fun getItemLayoutRes(): Int = R.layout.list_member_item
}
