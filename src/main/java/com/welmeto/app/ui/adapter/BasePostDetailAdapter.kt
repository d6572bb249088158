/*
 * Backs a post detail screen whose header view shows the post's share buttons and reward area, and
 * whose list rows show comments. Subclasses fill the header by calling initShareBtn and one of
 * initMyselfReward, initIsReward or initUnReward, and each of those ends in initRewardPhotoList.
 * Comment rows are created through getViewHolder and bound in itemViewChange, which passes the
 * work to PostDetailCommentViewHolder. circleInfoB, gid and headerView are shared state that the
 * share, watermark and scroll code read when they run. startFirstItemHighLight must come before
 * row 0 is bound so that the highlight animation plays.
 */
package com.welmeto.app.ui.adapter

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.umeng.socialize.bean.SHARE_MEDIA
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.post.CommentItemB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.sharesdk.ShareCenter
import com.pelvovel.universalib.ktx.cleanHtmlTag
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.dyeAll
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import com.welmeto.app.ui.adapter.viewholder.PostDetailCommentViewHolder
import com.welmeto.app.ui.dialog.RewardDialog
import com.welmeto.app.ui.popupwindow.OperationPopupWindow
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.utils.WebStatics
import com.welmeto.app.view.widget.WaterMarkDrawable

 /**
  * onSubmitRewardListener is passed unchanged to every RewardDialog that the reward buttons open.
  * The comment callbacks below are copied into each view holder only when that holder is created,
  * so they must be assigned before rows are inflated.
  */
 abstract class BasePostDetailAdapter(mContext: Context, val onSubmitRewardListener: (textMessage: String, indiana: String, success: () -> Unit) -> Unit, val onSelectSortListener:(sortType: Int)->Unit, val canEnterCircle: Boolean):BaseRecyclerWithFooterAdapter<PostItemB,CommentItemB>(mContext) {

    var circleInfoB: CircleInfoB? = null
    /**
     * Goes into the share URL together with the post's cid.
     */
    var gid = 0
    var commentCnt = 0
    var headerView: View? = null
    /**
     * One-shot flag that is set by startFirstItemHighLight and cleared in itemViewChange after row
     * 0 has animated.
     */
    protected var needItemHighLight:Boolean = false

    var onItemCommentListener: ((replyItem: CommentItemB, subComItem: CommentItemB.SubComListBean?, cardIndex: Int) -> Unit)? = null
    var onSubCommentOperationListener: ((cardIndex: Int, replyPosition: Int, subComPosition: Int, op: String, cid: Int, pop: OperationPopupWindow) -> Unit)? = null
    var onCommentOperationListener: ((cardIndex: Int, replyPosition: Int, op: String, cid: Int, pop: OperationPopupWindow) -> Unit)? = null
    var onCommentGoodListener : ((cardIndex: Int, position: Int, isLike: Boolean) -> Unit)? = null

    /**
     * 评论区滚动的位置
     * */
    fun getCommentIndexY(): Int {
        // Both heights are 0 while headerView is null or not yet laid out. For example, a 1200px
        // header with a 48px count TextView gives 1152.
        val headerHeight = if (headerView!=null) headerView!!.height else 0
        val countHeight = if (headerView!=null) headerView!!.findViewById<TextView>(R.id.tv_comment_cnt)?.height?:0 else 0
        return headerHeight - countHeight
    }

    fun startFirstItemHighLight() {
        needItemHighLight = true
        refreshItem(0)
    }

    protected fun initShareBtn(tvImage: ImageView, tvWechat: ImageView, tvWechatCircle: ImageView, tvWeibo: ImageView, item: PostItemB) {
        // The url, title, desc and icon are computed once, at bind time. Each click then reuses
        // these captured values.
        val url = WebStatics.getSharePost(gid, item.cid)
        val desc = "来自 ${UserCenter.getUserInfo()?.nickname} 「${circleInfoB?.name}」的分享"
        // Posts of type 1 share their own photo, and all other types share replyPhotoUrl.
        val icon = if (item.type == 1) item.photoUrl else item.replyPhotoUrl
        val title = if (item.isSound == 1) "[语音消息，请到app内查看]" else item.content.cleanHtmlTag().toString()
        // When the circle bans sharing, all four buttons only show a toast.
        if (circleInfoB?.banShare == 1) {
            tvImage.setOnClickListener {
                toast(mContext, "该圈子已关闭主题分享功能")
            }
            tvWechat.setOnClickListener {
                toast(mContext, "该圈子已关闭主题分享功能")
            }
            tvWechatCircle.setOnClickListener {
                toast(mContext, "该圈子已关闭主题分享功能")
            }
            tvWeibo.setOnClickListener {
                toast(mContext, "该圈子已关闭主题分享功能")
            }
        } else {
            tvImage.setOnClickListener {
                // circleInfoB is read when the click happens, not when the listener is bound, so a
                // click before the circle info arrives does nothing.
                if (circleInfoB != null) {
                    UIHelper.gotoSharePostActivity(mContext, item, circleInfoB!!)
                }
            }
            tvWechat.setOnClickListener {
                ShareCenter.shareWeb(mContext as Activity, url, title, desc, icon, SHARE_MEDIA.WEIXIN)
            }
            tvWechatCircle.setOnClickListener {
                ShareCenter.shareWeb(mContext as Activity, url, title, desc, icon, SHARE_MEDIA.WEIXIN_CIRCLE)
            }
            tvWeibo.setOnClickListener {
                // The title is cut to 50 characters and an ellipsis is added. An 80-character
                // title keeps its first 50 characters, while a 30-character title is left as is.
                val text = "#发现有价值的社群# " + (if (title.length > 50) title.substring(0, 50) + "……" else title) + " @示例应用"
                ShareCenter.shareWebWithText(mContext as Activity, url, title, desc, icon, SHARE_MEDIA.SINA, text)
            }
        }
    }

    protected fun startItemHighLight(itemView: View) {
        // The animator changes cl_root's background from white to a pale red.
        val animator = ObjectAnimator.ofInt(itemView.findViewById<ConstraintLayout>(R.id.cl_root), "backgroundColor", 0xFFFFFFFF.toInt(), 0xFFFEEAEA.toInt())
        animator.duration = 1000
        // ArgbEvaluator blends each colour channel separately. Without it, the raw ints would be
        // interpolated and pass through unrelated colours.
        animator.setEvaluator(ArgbEvaluator())
        // One repeat in REVERSE mode plays the colour back to white, so the whole flash takes
        // 2000ms.
        animator.repeatCount = 1
        animator.repeatMode = ValueAnimator.REVERSE
        animator.start()
    }

    fun changeCommentCnt(cnt: Int) {
        // If the header is not attached yet, only the stored count changes.
        headerView?.findViewById<TextView>(R.id.tv_comment_cnt)?.text = cnt.toString()
        this.commentCnt = cnt
    }

    fun filterRepetitionItem() {
        // Drops the comments marked isLocalAdd and replaces dataList with the filtered copy.
        dataList = dataList.filter { !it.isLocalAdd } as ArrayList<CommentItemB>
        // Rows were removed, so the whole list is redrawn.
        notifyDataSetChanged()
    }

    protected fun initMyselfReward(item: PostItemB, headerView: View) {
        // On the author's own post, the reward button only shows a toast.
        headerView.findViewById<TextView>(R.id.tv_reward).setOnClickListener {
            headerView.toast(mContext, "不能赞赏自己")
        }
        if (item.rewardUserCnt == 0) {
            headerView.findViewById<TextView>(R.id.tv_reward_count).text = "暂未收到赞赏"
        } else {
            // For 3 rewarders, the text shows the count 3, then the fee from getRewardFee dyed in
            // colorFA3232, then " >".
            val span =
                    SpannableStringBuilder().append("收到${item.rewardUserCnt}人的赏金 ")
                            .append("￥${item.getRewardFee}".dyeAll(R.color.colorFA3232))
                            .append(" >")
            headerView.findViewById<TextView>(R.id.tv_reward_count).text = span
        }
        initRewardPhotoList(item, headerView)
    }

    protected fun initIsReward(item: PostItemB, headerView: View) {
        headerView.findViewById<TextView>(R.id.tv_reward).setOnClickListener {
            // Both the paid and unpaid states open the same dialog on headerData and forward the
            // constructor's submit listener.
            RewardDialog.newInstance(headerData).apply {
                onSubmitRewardListener = this@BasePostDetailAdapter.onSubmitRewardListener
            }.show(mContext)
        }
        // The count is always shown here, followed by the viewer's own fee from myRewardFee.
        val span =
                SpannableStringBuilder().append("${item.rewardUserCnt}人已赞赏，我已赞赏")
                        .append("￥${item.myRewardFee}".dyeAll(R.color.colorFA3232))
                        .append(" >")
        headerView.findViewById<TextView>(R.id.tv_reward_count).text = span
        initRewardPhotoList(item, headerView)
    }

    protected fun initUnReward(item: PostItemB, headerView: View) {
        headerView.findViewById<TextView>(R.id.tv_reward).setOnClickListener {
            RewardDialog.newInstance(headerData).apply {
                onSubmitRewardListener = this@BasePostDetailAdapter.onSubmitRewardListener
            }.show(mContext)
        }
        // With no rewarders, a prompt is shown instead of a count.
        if (item.rewardUserCnt == 0) {
            headerView.findViewById<TextView>(R.id.tv_reward_count).text = "喜欢这个主题？赞赏一下作者"
        } else {
            headerView.findViewById<TextView>(R.id.tv_reward_count).text = "${item.rewardUserCnt}人已赞赏 >"
        }
        initRewardPhotoList(item, headerView)
    }

    protected fun initRewardPhotoList(item: PostItemB, headerView: View) {
        // The container is cleared first, so rebinding the header does not stack duplicate
        // avatars.
        headerView.findViewById<ConstraintLayout>(R.id.cl_reward_member).removeAllViews()
        val photoViewList = ArrayList<View>()
        item.rewardUserList.forEach {
            val photo = createMemberView(it)
            // ConstraintSet links views by id, so each avatar needs a unique generated id before
            // it can be connected.
            photo.id = View.generateViewId()
            headerView.findViewById<ConstraintLayout>(R.id.cl_reward_member).addView(photo)
            photoViewList.add(photo)
        }
        var left: View? = null
        val layoutDescription = ConstraintSet()
        // The set is cloned after all the avatars are added, so it contains constraints for every
        // child.
        layoutDescription.clone(headerView.findViewById<ConstraintLayout>(R.id.cl_reward_member))
        // 每个头像相对前一个头像左移17dp，形成叠放效果
        photoViewList.forEach {
            if (left != null) {
                // The first avatar keeps its default constraints, and each later one is placed
                // from the previous one's left edge. Three avatars start at 0, 17 and 34dp, and
                // being 28dp wide, each pair overlaps by 11dp.
                layoutDescription.connect(it.id, ConstraintSet.LEFT, left!!.id, ConstraintSet.LEFT, dip2px(mContext, 17f))
            }
            left = it
        }
        layoutDescription.applyTo(headerView.findViewById<ConstraintLayout>(R.id.cl_reward_member))
    }

    private fun createMemberView(photoUrl: String): FrameLayout {
        val root = FrameLayout(mContext).apply {
            // The outer frame is 28dp square with 2dp padding for the outer border, which leaves
            // 24dp for the inner image.
            layoutParams = ConstraintLayout.LayoutParams(dip2px(context, 28f), dip2px(context, 28f))
            setPadding(dip2px(context, 2f), dip2px(context, 2f), dip2px(context, 2f), dip2px(context, 2f))
            background = context.resources.getDrawable(R.drawable.shape_join_circle_member_outside_border)
        }
        val photo = ImageView(
                root.context
        ).apply {
            // The 1dp inner padding leaves 22dp for the loaded picture inside the inner border.
            setPadding(dip2px(context, 1f), dip2px(context, 1f), dip2px(context, 1f), dip2px(context, 1f))
            layoutParams = FrameLayout.LayoutParams(-1, -1)
            background = context.resources.getDrawable(R.drawable.shape_join_circle_member_inside_border)
        }
        photo.loadUrlByCircle(photoUrl)
        root.addView(photo)
        return root
    }

    override fun getViewHolder(itemView: View?): PostDetailCommentViewHolder {
        // When circleInfoB or headerData is not set yet, the holder gets an empty CircleInfoB and
        // cid 0 instead.
        return PostDetailCommentViewHolder(itemView!!, this, circleInfoB?:CircleInfoB(), headerData?.cid?:0).apply {
            // These are copies of the current lambdas. Reassigning the adapter's fields later does
            // not reach holders that already exist.
            onItemCommentListener = this@BasePostDetailAdapter.onItemCommentListener
            onSubCommentOperationListener = this@BasePostDetailAdapter.onSubCommentOperationListener
            onCommentOperationListener = this@BasePostDetailAdapter.onCommentOperationListener
            onCommentGoodListener = this@BasePostDetailAdapter.onCommentGoodListener
        }
    }

    override fun getEmptyLayoutRes(): Int {
        return R.layout.content_list_state_empty_post
    }

    override fun getErrorLayoutRes(): Int {
        return R.layout.content_network_error
    }

    override fun getItemLayoutRes(): Int {
        return R.layout.list_comment_item
    }

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        holder as PostDetailCommentViewHolder
        // The background is set on every bind because recycled rows keep whatever background their
        // previous item gave them.
        if (circleInfoB != null && circleInfoB!!.watermarkStatus == 1) {
            holder.itemView.findViewById<ConstraintLayout>(R.id.cl_root).background = WaterMarkDrawable()
        } else {
            holder.itemView.findViewById<ConstraintLayout>(R.id.cl_root).setBackgroundColor(0xFFFFFFFF.toInt())
        }
        // 初始化主评论
        holder.initCommentView(item, position)
        // 第一项高亮一次
        if (position == 0 && needItemHighLight) {
            // The flag is cleared right after the animation starts, so later rebinds of row 0 do
            // not replay it. If row 0 is never bound, the flag stays set.
            startItemHighLight(holder.itemView)
            needItemHighLight = false
        }
    }
}
