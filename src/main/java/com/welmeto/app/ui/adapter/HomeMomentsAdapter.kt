/*
 * Binds each post in the home moments list to a row inflated from list_home_moments. The adapter
 * creates one ItemViewHolder per row and, on each bind, passes the post at that position to
 * onItemDataChange. That method fills the header (avatar, nickname, time), the bottom counters and
 * circle name, sets the circle click, and then hands the post to a PostItemContentViewHolder. The
 * PostItemContentViewHolder shares the adapter's dataList and reports item clicks back through the
 * adapter's onItemClick. The avatar and name shown, and whether the like, comment and share views
 * are visible, depend on the post's type and replyStatus.
 */
package com.welmeto.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.universalib.ktx.hideAllViews
import com.pelvovel.universalib.ktx.showAllViews
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R
import com.welmeto.app.ktx.loadAvatar
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import com.welmeto.app.ui.adapter.viewholder.PostItemContentViewHolder
import com.welmeto.app.utils.UIHelper

/**
 * 首页->朋友圈列表适配器
 */
class HomeMomentsAdapter(mContext: Context) :
    BaseRecyclerWithFooterAdapter<Any, PostItemB>(mContext) {

    /**
     * A null view fails the non-null assertion and throws here instead of producing a holder.
     */
    override fun getViewHolder(itemView: View?): ItemViewHolder {
        return ItemViewHolder(itemView!!)
    }

    /**
     * The cast relies on getViewHolder having created this holder.
     */
    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        (holder as ItemViewHolder).onItemDataChange(item, position)
    }

    override fun getItemLayoutRes(): Int {
        return R.layout.list_home_moments
    }

    inner class ItemViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
        /**
         * Built once per holder rather than on each bind, so the click forwarding stays fixed
         * while the post shown in the row changes.
         */
        val postItemContentViewHolder: PostItemContentViewHolder =
            PostItemContentViewHolder(itemView, false, dataList).apply {
                onActionClickListener = object : PostItemContentViewHolder.OnItemActionClickListener {
                    override fun onItemClick(item: PostItemB, position: Int) {
                        this@HomeMomentsAdapter.onItemClick?.invoke(item, position)
                    }
                }
            }

        fun onItemDataChange(item: PostItemB, position: Int) {
            // Skips all binding once the hosting Activity is destroyed; mContext must be an
            // Activity, or this cast throws ClassCastException.
            if ((mContext as Activity).isDestroyed) return

            showContents(itemView, item)
            showBottomViews(itemView, item)
            initListener(itemView, item)
            postItemContentViewHolder.initPostItemContent(item, position)
        }

        /**
         * 加载帖子数据
         */
        private fun showContents(itemView: View?, item: PostItemB) {
            val avatarUrl: String
            val nickname: String
            // Only a type 2 post with a nonzero replyStatus shows the reply author's photo and
            // name; type 2 with replyStatus 0, and every other type, use photoUrl and nickname.
            if (item.type == 2) {
                if (item.replyStatus == 0) {
                    avatarUrl = item.photoUrl
                    nickname = item.nickname
                } else {
                    avatarUrl = item.replyPhotoUrl
                    nickname = item.replyNickname
                }
            } else {
                avatarUrl = item.photoUrl
                nickname = item.nickname
            }

            itemView?.apply {
                this.findViewById<ImageView>(R.id.iv_avatar).loadAvatar(avatarUrl)
                this.findViewById<TextView>(R.id.tv_name).text = nickname
                this.findViewById<TextView>(R.id.tv_time).text = item.postTimeStr
            }
        }

        /**
         * 显示底部内容
         */
        private fun showBottomViews(itemView: View?, item: PostItemB) {
            itemView?.apply {
                // A count above zero is shown as the number, e.g. likeCnt 5 shows "5"; zero or
                // below shows the fixed label text instead.
                this.findViewById<TextView>(R.id.tv_like).text = if (item.likeCnt > 0) {
                    "${item.likeCnt}"
                } else {
                    "喜欢"
                }
                this.findViewById<TextView>(R.id.tv_comment).text = if (item.comCnt > 0) {
                    "${item.comCnt}"
                } else {
                    "评论"
                }
                this.findViewById<TextView>(R.id.tv_circle).text = item.groupName

                // The three action views are hidden only for type 2 with replyStatus 0, the same
                // case that shows the poster's own avatar above; every branch sets visibility
                // explicitly, so a recycled row never keeps the previous post's state.
                if (item.type == 2) {
                    if (item.replyStatus == 0) {
                        this.hideAllViews(
                            this.findViewById<TextView>(R.id.tv_like),
                            this.findViewById<TextView>(R.id.tv_comment),
                        this.findViewById<TextView>(R.id.tv_share)
                        )
                    } else {
                        this.showAllViews(
                            this.findViewById<TextView>(R.id.tv_like),
                            this.findViewById<TextView>(R.id.tv_comment),
                        this.findViewById<TextView>(R.id.tv_share)
                        )
                    }
                } else {
                    this.showAllViews(
                        this.findViewById<TextView>(R.id.tv_like),
                        this.findViewById<TextView>(R.id.tv_comment),
                        this.findViewById<TextView>(R.id.tv_share)
                    )
                }
            }
        }

        private fun initListener(itemView: View, item: PostItemB) {
            // Set again on every bind so the click uses the current post's gid and not one from an
            // earlier post in a recycled row.
            itemView.findViewById<TextView>(R.id.tv_circle).setOnClickListener {
                UIHelper.gotoCircleDetailActivity(
                    mContext, item.gid
                )
            }
        }
    }
}
