/*
 * Binds one user's profile header and that user's post list for a RecyclerView, with header data
 * of type UserIndexInfoB and rows of type PostItemB on top of BaseRecyclerWithFooterAdapter.
 * headerViewChange fills in the avatar, nickname, tags, counts and action buttons. Clicks on the
 * post and ask tabs move the indicator through chooseListType and then report the chosen type
 * through onListTypeChangeListener. Each row is bound by ItemViewHolder, which sets the counts,
 * background, margin and author line, then hands the post body to PostItemContentViewHolder.
 * Several paths cast mContext to Activity or BaseActivity, so the adapter needs an activity
 * context.
 */
package com.welmeto.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import com.pelvovel.repository.bean.circle.ChatInfoB
import com.pelvovel.repository.bean.circle.ContentProtectDataB
import com.pelvovel.repository.bean.circle.UserIndexInfoB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.appendSpan
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrl
import com.pelvovel.universalib.ktx.setMarginTop
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.toastFail
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.list.decoration.GridSpacingItemDecoration
import com.pelvovel.universalib.origin.view.BaseActivity
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.ktx.loadAvatar
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import com.welmeto.app.type.ROLE
import com.welmeto.app.ui.activity.PublishListOthersActivity
import com.welmeto.app.ui.adapter.viewholder.PostItemContentViewHolder
import com.welmeto.app.ui.dialog.OtherAskTypeChooseDialog
import com.welmeto.app.ui.dialog.RewardDialog
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.widget.WaterMarkDrawable
import de.hdodenhof.circleimageview.CircleImageView

/**
 * gid is passed on to navigation and dialogs. contentProtectData decides for every row whether it
 * gets a watermark background.
 */
class PublishListOthersAdapter(mContext: Context, private val gid: Int, private val contentProtectData: ContentProtectDataB) : BaseRecyclerWithFooterAdapter<UserIndexInfoB, PostItemB>(mContext) {
    var onListTypeChangeListener: ((type: Int) -> Unit)? = null
    /**
     * The current value is copied into each RewardDialog when it is created, so setting this later
     * only affects dialogs opened afterwards.
     */
    var onSubmitRewardListener: ((itemId: String, officialRewardEnergy: String, onSuccess: () -> Unit) -> Unit)? = null
    /**
     * Built once per adapter, with a 6dp gap converted to pixels for this context.
     */
    val imageGridDecoration3 = GridSpacingItemDecoration(3, mContext.dip2px(6F), false)
    val imageGridDecoration2 = GridSpacingItemDecoration(2, mContext.dip2px(6F), false)

    override fun getHeaderLayoutRes(): Int {
        return R.layout.list_publish_others_header
    }

    override fun getItemLayoutRes(): Int {
        return R.layout.list_publish_others_item
    }

    override fun getErrorLayoutRes(): Int {
        return R.layout.content_network_error
    }

    override fun getEmptyLayoutRes(): Int {
        return R.layout.content_list_state_empty_present_collect
    }

    override fun headerViewChange(holder: BaseRecyclerViewHolder) {
        // Without header data the method returns early and leaves the header views as they were.
        val headerData = getHeaderData() ?: return
        with(holder.itemView) {
            val view = findViewById<CircleImageView>(R.id.iv_header_avatar)
            view.loadUrl(headerData.photoUrl)
            // The preview click is only wired when photoUrl is non-null, which is what makes the
            // !! inside the listener hold.
            if (headerData.photoUrl != null) {
                findViewById<CircleImageView>(R.id.iv_header_avatar).setOnClickListener {
                    UIHelper.gotoImagePreviewActivity(mContext as Activity, arrayListOf(headerData.photoUrl!!))
                }
            }

            val view1 = findViewById<TextView>(R.id.tv_nickname)
            view1.text = headerData.nickname
            // A positive recharge count shows the tag with that count; zero or less hides it.
            if (headerData.rechargeCount > 0) {
                val view2 = findViewById<TextView>(R.id.tv_renew_tag)
                view2.text = "铁粉${headerData.rechargeCount}"
                findViewById<TextView>(R.id.tv_renew_tag).setOnClickListener {
                    toast(context, "TA在本圈子累次续费达${headerData.rechargeCount}次")
                }
                val view3 = findViewById<TextView>(R.id.tv_renew_tag)
                view3.visible()
            } else {
                val view2 = findViewById<TextView>(R.id.tv_renew_tag)
                view2.gone()
            }
            // A status of 1 shows the normal icon, any other positive value shows the expired
            // icon, and zero or less hides the tag.
            if (headerData.aiAccountStatus > 0) {
                if (headerData.aiAccountStatus == 1) {
                    findViewById<ImageView>(R.id.iv_ai_tag).setImageResource(R.drawable.ic_ai_account_normal)
                } else {
                    findViewById<ImageView>(R.id.iv_ai_tag).setImageResource(R.drawable.ic_ai_account_expire)
                }
                val view2 = findViewById<ImageView>(R.id.iv_ai_tag)
                view2.visible()
            } else {
                val view2 = findViewById<ImageView>(R.id.iv_ai_tag)
                view2.gone()
            }
            val view2 = findViewById<TextView>(R.id.tv_user_detail)
            // Builds one line of four counts, each in bold, separated by fixed labels.
            view2.text = SpannableStringBuilder()
                    .appendSpan(headerData.contentCnt, StyleSpan(Typeface.BOLD))
                    .append(" 主题 · ")
                    .appendSpan(headerData.replyCnt, StyleSpan(Typeface.BOLD))
                    .append(" 问答 · ")
                    .appendSpan(headerData.comCnt, StyleSpan(Typeface.BOLD))
                    .append(" 评论 · ")
                    .appendSpan(headerData.bePraisedCnt, StyleSpan(Typeface.BOLD))
                    .append("  获赞")

            // The role tag is only made visible when roleStr differs from the fixed default-member
            // label.
            if (headerData.roleStr != "普通成员") {
                val view3 = findViewById<TextView>(R.id.tv_user_tag)
                view3.visible()
                val view4 = findViewById<TextView>(R.id.tv_user_tag)
                view4.text = headerData.roleStr
            }

            // The indicator is animated first, then the listener gets the type constant so the
            // host can switch lists.
            findViewById<TextView>(R.id.tv_type_post).setOnClickListener {
                chooseListType(findViewById(R.id.cl_type), findViewById(R.id.tv_type_post), findViewById(R.id.tv_type_ask), findViewById(R.id.view_indicator))
                onListTypeChangeListener?.invoke(PublishListOthersActivity.TYPE_POST)
            }

            findViewById<TextView>(R.id.tv_type_ask).setOnClickListener {
                chooseListType(findViewById(R.id.cl_type), findViewById(R.id.tv_type_ask), findViewById(R.id.tv_type_post), findViewById(R.id.view_indicator))
                onListTypeChangeListener?.invoke(PublishListOthersActivity.TYPE_ASK)
            }


            val uid = headerData.uid
            // When no user is logged in, getUserInfo gives null, the comparison fails and the
            // other-user branch runs. Your own profile shows the edit button; another user's
            // profile shows the reward button and maybe the ask button.
            if (UserCenter.getUserInfo()?.uid == uid) {
                val view3 = findViewById<TextView>(R.id.tv_edit)
                view3.visible()
                findViewById<TextView>(R.id.tv_edit).setOnClickListener {
                    UIHelper.gotoModifyNameInCircleActivity(context as Activity, gid, headerData.uid)
                }
            } else {
                val view3 = findViewById<TextView>(R.id.tv_reward)
                view3.visible()
                findViewById<TextView>(R.id.tv_reward).setOnClickListener {
                    // The header data is read again at click time rather than captured, and the
                    // dialog only opens when an avatar URL exists.
                    if (getHeaderData()?.photoUrl != null) {
                        RewardDialog.newInstance(getHeaderData()!!.photoUrl!!, false).apply {
                            onSubmitRewardListener = this@PublishListOthersAdapter.onSubmitRewardListener
                        }.show(mContext)
                    }
                }
                // The ask button appears when the profile's role is an admin role or equals the
                // guest code.
                if (getHeaderData()?.role.let {
                        ROLE.isAdmin(it)
                    } || getHeaderData()?.role == ROLE.GUEST.code) {
                    val view4 = findViewById<TextView>(R.id.tv_ask)
                    view4.visible()
                    findViewById<TextView>(R.id.tv_ask).setOnClickListener {
                        OtherAskTypeChooseDialog(gid, headerData.uid).show(context)
                    }
                }
                if (headerData.imStatus != 1 && ROLE.isAdmin(getHeaderData()?.myRole)) {
                }
            }

            // A null or empty remark falls back to fixed placeholder text.
            findViewById<TextView>(R.id.tv_desc).apply {
                text = headerData.remark.let {
                    if (!it.isNullOrEmpty()) {
                        it
                    } else {
                        "这个人很懒，什么都没有留下。"
                    }
                }

                setOnClickListener {
                    UIHelper.gotoUserDetailActivity(context as Activity, gid, headerData.uid)
                }
            }
        }
    }

    /**
     * Clones the layout's current constraints and re-anchors the indicator's left and right edges
     * to the chosen tab, so it spans that tab. beginDelayedTransition must run before applyTo so
     * that ChangeBounds animates the move over 250 ms with deceleration; in the other order the
     * indicator would jump. Finally the two tabs swap text colours.
     */
    private fun chooseListType(rootView: ConstraintLayout, chooseView: TextView, unchooseView: TextView, indicatorView: View) {
        val constrainSet = ConstraintSet()
        constrainSet.clone(rootView)
        constrainSet.clear(indicatorView.id, ConstraintSet.LEFT)
        constrainSet.clear(indicatorView.id, ConstraintSet.RIGHT)
        constrainSet.connect(indicatorView.id, ConstraintSet.LEFT, chooseView.id, ConstraintSet.LEFT)
        constrainSet.connect(indicatorView.id, ConstraintSet.RIGHT, chooseView.id, ConstraintSet.RIGHT)
        ChangeBounds().apply {
            interpolator = DecelerateInterpolator()
            duration = 250
        }.let {
            TransitionManager.beginDelayedTransition(rootView, it)
            constrainSet.applyTo(rootView)
        }
        unchooseView.setTextColor(0xFF999999.toInt())
        chooseView.setTextColor(0xFF333333.toInt())
    }

    private fun getChatInfo(gid: Int, toUid: Int) {
        RepositoryFactory.remote().circle().getChatInfo(RequestBodyHelper()
                .addRaw("gid", gid)
                .addRaw("toUid", toUid)
                .builder()).subscribe(object : OnRequestObserver<ChatInfoB>(mContext as BaseActivity) {
            override fun onSucceed(result: ChatInfoB?): Boolean {
                toastFail(mContext, "功能升级中，敬请期待")
                return true
            }
        })
    }

    /**
     * The base class passes a nullable view, and a null view throws here.
     */
    override fun getViewHolder(itemView: View?): ItemViewHolder {
        return ItemViewHolder(itemView!!)
    }

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        // The cast relies on getViewHolder having created every item holder. Binding stops once
        // the activity is destroyed.
        holder as ItemViewHolder
        val item = getItem(position)
        if ((mContext as Activity).isDestroyed) {
            return
        }
        holder.onItemDataChange(item, position)
    }

    inner class ItemViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
        /**
         * Records whether this recycled holder was last bound at position 0, so the top margin is
         * only reset when the holder moves away from the top.
         */
        var isTopPost = false
        /**
         * Created once per holder and given the adapter's live dataList. Item clicks are forwarded
         * to the adapter's onItemClick.
         */
        val postItemContentViewHolder = PostItemContentViewHolder(itemView, false, dataList).also {
            it.onActionClickListener = object : PostItemContentViewHolder.OnItemActionClickListener {
                override fun onItemClick(item: PostItemB, position: Int) {
                    this@PublishListOthersAdapter.onItemClick?.invoke(item, position)
                }
            }
        }

        fun onItemDataChange(item: PostItemB, position: Int) {
            if ((mContext as Activity).isDestroyed) {
                return
            }
            // Steps run in order: counts, background and margin, author line, then the post body.
            showLikeCommentShareViews(item, this@ItemViewHolder)
            showBackground(this@ItemViewHolder, position)
            showContents(itemView, item)
            postItemContentViewHolder.initPostItemContent(item, position)
        }


        fun showLikeCommentShareViews(item: PostItemB, viewHolder: ItemViewHolder) {
            with(viewHolder.itemView) {
                // Counts above zero are shown as numbers; zero or less shows the fixed label
                // instead.
                findViewById<TextView>(R.id.tv_like).text = if (item.likeCnt > 0) item.likeCnt.toString() else "喜欢"
                findViewById<TextView>(R.id.tv_comment).text = if (item.comCnt > 0) item.comCnt.toString() else "评论"
            }
        }


        private fun showBackground(viewHolder: ItemViewHolder, position: Int) {
            // A watermarkStatus of 1 draws a WaterMarkDrawable, and any other value gives a plain
            // white background.
            if (contentProtectData.watermarkStatus == 1) {
                viewHolder.itemView.findViewById<FrameLayout>(R.id.fl_root).background = WaterMarkDrawable()
            } else {
                viewHolder.itemView.findViewById<FrameLayout>(R.id.fl_root).setBackgroundColor(Color.WHITE)
            }
            // For example, a holder bound at position 0 gets a 1dp top margin and is flagged. When
            // it is later rebound at position 5, it gets 10dp and the flag is cleared. A holder
            // that was never at the top keeps its existing margin.
            if (position == 0) {
                viewHolder.isTopPost = true
                viewHolder.itemView.setMarginTop(mContext.dip2px(1F))
            } else {
                if (viewHolder.isTopPost) {
                    viewHolder.isTopPost = false
                    viewHolder.itemView.setMarginTop(mContext.dip2px(10F))
                }
            }
        }

        private fun showContents(itemView: View?, item: PostItemB) {
            var avatarUrl: String? = ""
            var nickname = ""
            // For type 2 posts with a nonzero replyStatus, the replier's avatar and name are
            // shown. Every other case shows the author's. Each branch overwrites the initial
            // values.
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
            // A null itemView leaves the author views untouched.
            itemView?.let {
                with(it) {
                    val view = findViewById<ImageView>(R.id.iv_avatar)
                    view.loadAvatar(avatarUrl)
                    val view1 = findViewById<TextView>(R.id.tv_name)
                    view1.text = nickname
                    val view2 = findViewById<TextView>(R.id.tv_time)
                    view2.text = item.postTimeStr
                }
            }
        }
    }
}
