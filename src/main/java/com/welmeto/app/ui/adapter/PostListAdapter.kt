/*
 * Turns a list of posts into RecyclerView rows for one plate of a circle, on top of a base adapter
 * that also supplies header, empty, error and footer views. Each row becomes either a compact
 * folded card or a full post card, chosen per position from the item's flags and the plate id;
 * full cards forward their actions through OnItemActionClickListener. The header shows the post
 * count and a sort menu whose choice is reported through onSortTypeChange. Callers set the public
 * flags, totalCount and topItemSize before binding, because the empty view, footer and fold-card
 * margins read them at bind time. The footer can run a countdown to the end of a new member's
 * three-day limit, which is cancelled when the hosting activity is destroyed.
 */
package com.welmeto.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.text.Html
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.universalib.ktx.appendColorSpan
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.setMarginBottom
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.BaseActivity
import com.welmeto.app.R
import com.welmeto.app.backend.bean.PostListHeaderB
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import com.welmeto.app.ui.adapter.viewholder.PostItemViewHolder
import com.welmeto.app.ui.popupwindow.CircleDetailSortPopupWindow
import com.welmeto.app.ui.popupwindow.OperationPopupWindow
import com.welmeto.app.view.widget.WaterMarkDrawable

import kotlinx.android.synthetic.main.content_list_state_empty_post.view.*
import kotlinx.android.synthetic.main.item_new_member_limit_footer.view.*
import kotlinx.android.synthetic.main.list_post_list_circle_overtime_header.view.*
import kotlinx.android.synthetic.main.list_postlist_item_fold.view.*

/**
 * 帖子列表
 */
class PostListAdapter(
    mContext: Context,
    sortType: Int,
    val circleInfo: CircleInfoB,
    val plateB: PlateB,
    val onSortTypeChange: ((Int) -> Unit)? = null
) : BaseRecyclerWithFooterAdapter<PostListHeaderB, PostItemB>(
    mContext
) {
    /**
     * 是否需要显示"圈主已设置过期成员不可查看过往内容"
     */
    var needShowBanForwardEmptyView = false
    /**
     * 是否需要显示新成员限制的底部
     */
    var needShowNewLimitFooter = false
    /**
     * 当前列表总数，用于新成员限制时显示
     */
    var totalCount = 0
    /**
     * 置顶数量
     */
    var topItemSize = 0

    /**
     * 当前列表排序方式
     */
    var sortType: Int = sortType

    /**
     * 新成员限制倒计时
     */
    private var newMemberLimitCountDown: CountDownTimer? = null

    /**
     * 列表类型
     */
    private val VIEW_TYPE_FOLD = 10
    // The two view types only need to differ from each other; getViewType, getItemLayoutRes and
    // getViewHolder all compare against VIEW_TYPE_FOLD and treat every other value as a normal
    // post.
    private val VIEW_TYPE_NORMAL = 11

    /**
     * 列表操作事件
     */
    var onItemActionClickListener: OnItemActionClickListener? = null

    // Nothing changes while headerData is null; with a header, the count and sort control show
    // only when dataList has posts, and otherwise the sort control is hidden.
    override fun headerViewChange(holder: BaseRecyclerViewHolder) {
        if (headerData != null) {
            if (dataList.isNotEmpty()) {
                holder.itemView.apply {
                    tv_post_cnt.text = "全部帖子 (${headerData!!.postCnt})"
                    // The label comes from headerData.indexSortType, not from the adapter's
                    // sortType field.
                    tv_sort_type.text = getSortText(headerData!!.indexSortType)
                    tv_sort_type.setOnClickListener {
                        // The listener is set again on every bind, so the popup always receives
                        // the current headerData.
                        showSortPopupWindow(tv_sort_type, headerData!!)
                    }
                    fl_sort_type.visible()
                }
            } else {
                holder.itemView.fl_sort_type.gone()
            }
        }
    }

    /**
     * 根据类型获取对应文案
     */
    private fun getSortText(sortType: Int): String {
        // Publish-time sorting reads "最新帖子" and reply-time sorting reads "最新回复"; any other code,
        // including an unknown one, falls back to "热门帖子".
        return when (sortType) {
            CircleDetailSortPopupWindow.POST_SORT_TYPE.BY_PUBLISH_TIME.type -> "最新帖子"
            CircleDetailSortPopupWindow.POST_SORT_TYPE.BY_REPLY_TIME.type -> "最新回复"
            else -> "热门帖子"
        }
    }

    /**
     * 显示排序菜单
     */
    private fun showSortPopupWindow(tvSortType: TextView, headerData: PostListHeaderB) {
        if (circleInfo == null) {
            return
        }
        val location = intArrayOf(0, 0)
        tvSortType.getLocationOnScreen(location)
        // y is the bottom edge of the sort label in screen coordinates, so the popup opens just
        // below it at x = 0.
        var y = location[1] + tvSortType.measuredHeight
        // A selection reports the new type to onSortTypeChange and relabels the view at once;
        // headerData.indexSortType and the sortType field are not updated here. mContext must be a
        // BaseActivity, whose contentView anchors the popup.
        CircleDetailSortPopupWindow(mContext, headerData.indexSortType) {
            onSortTypeChange?.invoke(it.type)
            tvSortType.text = getSortText(it.type)
        }.showAtLocation(
            (mContext as BaseActivity).contentView,
            Gravity.NO_GRAVITY,
            0,
            y
        )
    }

    // The base empty view is prepared first, and its text and top icon are replaced only when the
    // ban flag is set; otherwise the base content stays.
    override fun emptyViewChange(holder: BaseRecyclerViewHolder) {
        super.emptyViewChange(holder)
        if (needShowBanForwardEmptyView) {
            holder.itemView.tv_post_empty.apply {
                text = "圈主已设置过期成员不可查看过往内容"
                setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_post_list_ban_forword, 0, 0)
            }
        }
    }

    // Any view type other than VIEW_TYPE_FOLD gets the full post holder.
    override fun getViewHolder(itemView: View?, viewType: Int): BaseRecyclerViewHolder {
        return if (viewType == VIEW_TYPE_FOLD) {
            FoldItemViewHolder(itemView!!)
        } else {
            getPostItemViewHolder(itemView!!)
        }
    }

    override fun getItemLayoutRes(viewType: Int): Int {
        return if (viewType == VIEW_TYPE_FOLD) {
            R.layout.list_postlist_item_fold
        } else {
            R.layout.list_postlist_item
        }
    }

    // Rows take their layout from the view-type overload above, so this variant returns -1.
    override fun getItemLayoutRes() = -1

    override fun getEmptyLayoutRes(): Int {
        return R.layout.content_list_state_empty_post
    }

    override fun getFooterLayoutRes(): Int {
        return R.layout.item_new_member_limit_footer
    }

    override fun getErrorLayoutRes(): Int {
        return R.layout.content_network_error
    }

    override fun getHeaderLayoutRes(): Int {
        return R.layout.list_post_list_circle_overtime_header
    }

    override fun getViewType(position: Int): Int {
        // && binds tighter than ||. With plateId 1, a post with isFold 1 folds; on plate 5, a post
        // with isTop 1 folds; on plate 1, a post with isTop 1 and isFold 0 stays normal.
        return if (getItem(position).isFold == 1 && plateB.plateId == 1 || getItem(position).isTop == 1 && plateB.plateId != 1) {
            VIEW_TYPE_FOLD
        } else {
            VIEW_TYPE_NORMAL
        }
    }

    /**
     * 获取普通布局帖子ViewHolder
     */
    private fun getPostItemViewHolder(itemView: View): PostItemViewHolder {
        // Each holder gets the adapter's own dataList reference and circleInfo, plus a listener
        // that forwards its events.
        return PostItemViewHolder(itemView, circleInfo, dataList).apply {
            onActionClickListener = object : PostItemViewHolder.OnItemActionClickListener {
                override fun onItemClick(item: PostItemB, position: Int) {
                    // Row clicks go to the base adapter's onItemClick and every other action to
                    // onItemActionClickListener; if that listener is null, the event is dropped.
                    this@PostListAdapter.onItemClick?.invoke(item, position)
                }

                override fun fold(item: PostItemB, position: Int) {
                    onItemActionClickListener?.fold(item, position)
                }

                override fun more(item: PostItemB, position: Int) {
                    onItemActionClickListener?.more(item, position)
                }

                override fun like(item: PostItemB, position: Int) {
                    onItemActionClickListener?.like(item, position)
                }

                override fun comment(item: PostItemB, comment: PostItemB.CommentB?, position: Int) {
                    onItemActionClickListener?.comment(item, comment, position)
                }

                override fun share(item: PostItemB, position: Int) {
                    onItemActionClickListener?.share(item, position)
                }

                override fun commentOperation(
                    fromUid: Int,
                    cid: Int,
                    comId: Int,
                    content: String,
                    position: Int,
                    operationPopupWindow: OperationPopupWindow
                ) {
                    onItemActionClickListener?.commentOperation(fromUid, cid, comId, content, position, operationPopupWindow)
                }
            }
        }
    }

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        /*如果Activity可能已销毁，不再去刷新UI*/
        if ((mContext as Activity).isDestroyed) {
            return
        }
        when (holder) {
            is FoldItemViewHolder -> {
                holder.onItemChange(item, position)
            }
            is PostItemViewHolder -> {
                // The background is set on every bind, because recycled holders keep the previous
                // row's background: watermarkStatus 1 draws a WaterMarkDrawable, and any other
                // value paints opaque white.
                if (circleInfo.watermarkStatus == 1) {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.card_unfold)
                        .background = WaterMarkDrawable()
                } else {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.card_unfold)
                        .setBackgroundColor(0xFFFFFFFF.toInt())
                }
                holder.onItemDataChange(item, position)
            }
        }
    }

    override fun itemViewChangeWithPlayLoads(holder: BaseRecyclerViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only full post holders take partial updates; fold rows ignore payload binds.
        if (holder is PostItemViewHolder) {
            val item = getItem(position)
            /*如果Activity可能已销毁，不再去刷新UI*/
            if ((mContext as Activity).isDestroyed) {
                return
            }
            holder.onItemDataChangeWithPlayLoads(item, position)
        }
    }

    override fun footerViewChange(holder: BaseRecyclerViewHolder) {
        // The limit footer shows only when the flag is set and the list has reached State.TheEnd;
        // in every other case the normal footer is restored and the base class binds it.
        if (needShowNewLimitFooter && mState == BaseRecyclerWithFooterAdapter.State.TheEnd) {
            holder.itemView.apply {
                ll_normal.gone()
                ll_new_limit.visible()
                tv_limit_desc.text = "圈主已设置新成员3天内仅能查看部分内容"
                // With totalCount 120 this reads "全部 120 条内容", with the number in red.
                tv_total_content.text = SpannableStringBuilder("全部 ").appendColorSpan(totalCount.toString(), 0xFFFA3232.toInt())
                    .append(" 条内容")
                // The timer is created once per adapter; later binds reuse it, and its ticks keep
                // writing to the footer view captured on the first bind.
                if (newMemberLimitCountDown == null) {
                    // 加入时间起算 3 天（259200 秒）后解除限制
                    val time = (circleInfo.joinTime + 259200) * 1000 - System.currentTimeMillis()
                    setFormatCountDownTimeToTextView(tv_count_down, time)
                    newMemberLimitCountDown = object : CountDownTimer(time, 1000L) {

                        override fun onFinish() {
                        }

                        override fun onTick(millisUntilFinished: Long) {
                            setFormatCountDownTimeToTextView(holder.itemView.tv_count_down, millisUntilFinished)
                        }

                    }
                    (mContext as BaseActivity).lifecycle.addObserver(object: LifecycleObserver {
                        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                        fun onDestroy(owner: LifecycleOwner) {
                            newMemberLimitCountDown?.cancel()
                        }
                    })
                    // The timer is started only after the observer is registered.
                    newMemberLimitCountDown?.start()
                }
            }
        } else {
            holder.itemView.apply {
                // The same footer view may have shown the limit layout before, so the normal
                // layout is switched back explicitly.
                ll_new_limit.gone()
                ll_normal.visible()
            }
            super.footerViewChange(holder)
        }
    }

    private fun generateTime(value: Long): String {
        // Pads to two digits, so 5 becomes "05"; values of 100 or more keep all their digits.
        return String.format("%02d", value)
    }

    // Splits milliseconds into whole days plus hours, minutes and seconds within the day:
    // 90,061,000 ms gives "将会在 1 天 01:01:01 后解锁", with the numbers in red.
    fun setFormatCountDownTimeToTextView(textView: TextView, time: Long) {
        val dayValue = time / 1000 / 60 / 60 / 24
        val hourValue = time / 1000 / 60 / 60 % 24
        val minuteValue = time / 1000 / 60 % 60
        val secondValue = time / 1000 % 60
        val timeSpannable = generateTime(hourValue) +
            ":" +
            generateTime(minuteValue) +
            ":" +
            generateTime(secondValue)
        textView.text = SpannableStringBuilder("将会在 ")
            .appendColorSpan(dayValue.toString(), 0xFFFA3232.toInt())
            .append(" 天 ")
            .appendColorSpan(timeSpannable, 0xFFFA3232.toInt())
            .append(" 后解锁")
    }

    fun getPostCnt(): String {
        // Returns an empty string while no header has been loaded.
        return headerData?.postCnt ?: ""
    }

    /**
     * 帖子操作事件回调
     */
    interface OnItemActionClickListener {
        /**
         * 收起置顶内容
         */
        fun fold(item: PostItemB, position: Int)
        /**
         * 点击更多
         */
        fun more(item: PostItemB, position: Int)
        /**
         * 点赞
         */
        fun like(item: PostItemB, position: Int)
        /**
         * 进入评论详情
         */
        fun comment(item: PostItemB, comment: PostItemB.CommentB?, position: Int)
        /**
         * 分享
         */
        fun share(item: PostItemB, position: Int)
        /**
         * 操作评论
         */
        fun commentOperation(fromUid: Int, cid: Int, comId: Int, content: String, position: Int, operationPopupWindow: OperationPopupWindow)
    }

    // Being an inner class lets the holder read topItemSize from the adapter.
    inner class FoldItemViewHolder(itemView: View): BaseRecyclerViewHolder(itemView) {
        fun onItemChange(item: PostItemB, position: Int) {
            itemView.apply {
                val stringBuilder = StringBuilder()
                // Attachment and picture markers are prefixed in that order, each followed by a
                // space.
                if (item.attachStatus == 1) {
                    stringBuilder.append("[文件] ")
                }
                if (item.picStatus == 1) {
                    stringBuilder.append("[图片] ")
                }
                // Long-text posts show their title and the others show their content; the HTML is
                // parsed and its spans are cleared, so the card shows plain text only.
                tv_fold_content.text = stringBuilder.append(SpannableStringBuilder(if (item.isLongText == 1) {
                    Html.fromHtml(item.title)
                } else {
                    Html.fromHtml(item.content)
                }).apply { clearSpans() })
                // The row at topItemSize - 1 is the last pinned row and gets an 8dp bottom margin
                // to separate it from normal posts; for example, with topItemSize 3 that is
                // position 2. Other fold rows get a white background and no margin.
                if (position == topItemSize - 1) {
                    card_fold.apply {
                        itemView.setMarginBottom(itemView.context.dip2px(8f))
                        // Assigning layoutParams again makes the view request a new layout, so the
                        // margin change takes effect.
                        layoutParams = card_fold.layoutParams as ViewGroup.MarginLayoutParams
                    }
                } else {
                    card_fold.setBackgroundResource(R.color.white)
                    card_fold.apply {
                        itemView.setMarginBottom(itemView.context.dip2px(0f))
                        layoutParams = card_fold.layoutParams as ViewGroup.MarginLayoutParams
                    }
                }
            }
        }
    }
}
