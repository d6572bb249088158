/*
 * Renders post search results inside one circle in time order. The header string carries the
 * result count. Each post row is bound by `ItemViewHolder`, which fills in the author, role tag,
 * like and comment counts, and watermark. It then hands the post body to
 * `PostItemContentViewHolder`. Clicks reported by that helper are forwarded to the adapter's
 * `onItemClick`. `contentProtectData` is fixed at construction, so the watermark choice is the
 * same for every row.
 */
package com.welmeto.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import com.pelvovel.repository.bean.circle.ContentProtectDataB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.list.decoration.GridSpacingItemDecoration
import com.pelvovel.universalib.type.FILE
import com.welmeto.app.R
import com.welmeto.app.ktx.dyeByUserRole
import com.welmeto.app.ktx.loadAvatar
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import com.welmeto.app.ui.adapter.viewholder.PostItemContentViewHolder
import com.welmeto.app.view.widget.WaterMarkDrawable
import kotlinx.android.synthetic.main.list_circle_inner_search_by_time_header.view.*
import kotlinx.android.synthetic.main.list_publish_others_item.view.*

/**
 * 圈子内搜索-按时间顺序adapter
 */
class CircleInnerSearchByTimeAdapter(
        mContext: Context,
        val gid: Int,
        val contentProtectData: ContentProtectDataB
) : BaseRecyclerWithFooterAdapter<String, PostItemB>(mContext) {
    // Grid decorations for 3-column and 2-column layouts with 6dp gaps, converted to pixels using
    // this context.
    val imageGridDecoration3 = GridSpacingItemDecoration(3, mContext.dip2px(6f), false)
    val imageGridDecoration2 = GridSpacingItemDecoration(2, mContext.dip2px(6f), false)
    override fun getItemLayoutRes() = R.layout.list_publish_others_item
    override fun getHeaderLayoutRes() = R.layout.list_circle_inner_search_by_time_header
    override fun getErrorLayoutRes() = R.layout.content_network_error
    override fun getEmptyLayoutRes() = R.layout.content_list_state_empty_present_collect

    override fun headerViewChange(holder: BaseRecyclerViewHolder) {
        // When `headerData` is null the header root keeps its layout default. When it is "15", for
        // example, the text reads 搜索结果：共15个主题.
        if (headerData != null) {
            holder.itemView.cl_root.visible()
            holder.itemView.tv_count.text = "搜索结果：共${headerData}个主题"
        }
    }

    override fun getViewHolder(itemView: View?): ItemViewHolder {
        // A null `itemView` throws here, so the base adapter must supply a view.
        return ItemViewHolder(itemView!!)
    }

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        // The cast relies on every item holder coming from `getViewHolder`.
        item.let { (holder as ItemViewHolder).onItemDataChange(it, position) }
    }

    interface OnItemActionClickListener {
        fun fileChoose(url: String, name: String, file: FILE)
    }

    var onItemActionClickListener: OnItemActionClickListener? = null

    inner class ItemViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
        /**
         * The helper receives the adapter's `dataList` and is created once per holder, then reused
         * across rebinds.
         */
        val postItemContentViewHolder = PostItemContentViewHolder(itemView, false, dataList)

        init {
            // Forwards a click to the adapter-level callback; a null `onItemClick` drops the
            // click.
            postItemContentViewHolder.onActionClickListener = object :
                PostItemContentViewHolder.OnItemActionClickListener {
                override fun onItemClick(item: PostItemB, position: Int) {
                    this@CircleInnerSearchByTimeAdapter.onItemClick?.invoke(item, position)
                }
            }
        }

        fun onItemDataChange(item: PostItemB, position: Int) {
            // Assumes `mContext` is an `Activity`; any other context type throws a
            // `ClassCastException`. Binding is skipped once the activity is destroyed.
            if ((mContext as Activity).isDestroyed) return

            // The white background in the else branch also clears a watermark left on a recycled
            // row.
            if (contentProtectData.watermarkStatus == 1) {
                itemView.fl_root.background = WaterMarkDrawable()
            } else {
                itemView.fl_root.setBackgroundColor(Color.WHITE)
            }

            showRoleTag(itemView, item)
            showLikeCommentShareViews(item, this)
            showContents(itemView, item)
            postItemContentViewHolder.initPostItemContent(item, position)
        }

        fun showLikeCommentShareViews(item: PostItemB, viewHolder: ItemViewHolder) {
            viewHolder.itemView.apply {
                // Counts of zero or less show the placeholder words instead of a number.
                tv_like.text = if (item.likeCnt > 0) item.likeCnt.toString() else "喜欢"
                tv_comment.text = if (item.comCnt > 0) item.comCnt.toString() else "评论"
            }
        }

        private fun showContents(itemView: View?, item: PostItemB) {
            val url: String?
            val name: String?
            if (item.type == 2) {
                if (item.replyStatus == 0) {
                    url = item.photoUrl
                    name = item.nickname
                } else {
                    url = item.replyPhotoUrl
                    name = item.replyNickname
                }
            } else {
                url = item.photoUrl
                name = item.nickname
            }
            itemView?.run {
                iv_avatar.loadAvatar(url)
                tv_name.text = name
                tv_time.text = item.postTimeStr
                // Chooses between `role` and `replyRole` for the name colour under a different
                // rule from the one used for the photo. `replyRole` is a string: a null value
                // throws, and a non-numeric value throws `NumberFormatException`.
                if (item.type == 1 || item.replyStatus == 0) {
                    tv_name.dyeByUserRole(item.role)
                } else {
                    tv_name.dyeByUserRole(item.replyRole!!.toInt())
                }
                // 精华
                if (item.isGood == 1) {
                    tv_tag_selection.visible()
                } else {
                    tv_tag_selection.gone()
                }
                // 置顶
                if (item.isTop != null && item.isTop == 1) {
                    tv_tag_top.visible()
                } else {
                    tv_tag_top.gone()
                }
            }
        }

        private fun showRoleTag(itemView: View, item: PostItemB) {
            // Type 1 posts and first-level replies use the integer `role`: 0 gives the owner icon,
            // 2 gives the guest icon, and anything else hides the tag.
            if (item.type == 1 || item.replyStatus == 0) {//主贴或者一级回复
                when (item.role) {
                    0 -> {
                        itemView.iv_role_tag.visible()
                        itemView.iv_role_tag.setImageResource(R.drawable.circle_detail_post_tag_owner)
                    }
                    2 -> {
                        itemView.iv_role_tag.visible()
                        itemView.iv_role_tag.setImageResource(R.drawable.circle_detail_post_tag_guest)
                    }
                    else -> {
                        itemView.iv_role_tag.gone()
                    }
                }
            } else {//二级回复
                itemView.iv_role_tag.visible()
                // Second-level replies use the string `replyRole` with the same mapping: "0" gives
                // owner, "2" gives guest, and any other value, including null, hides the tag.
                when (item.replyRole) {
                    "0" -> {
                        itemView.iv_role_tag.visible()
                        itemView.iv_role_tag.setImageResource(R.drawable.circle_detail_post_tag_owner)
                    }
                    "2" -> {
                        itemView.iv_role_tag.visible()
                        itemView.iv_role_tag.setImageResource(R.drawable.circle_detail_post_tag_guest)
                    }
                    else -> {
                        itemView.iv_role_tag.gone()
                    }
                }
            }
        }
    }

}
