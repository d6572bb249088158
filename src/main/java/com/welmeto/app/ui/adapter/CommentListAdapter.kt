/*
 * Binds the single header row of a post-detail list: author, text, likes, images, attachments,
 * reward area, comment sort label, topic, forwarded content, share buttons and a text-to-speech
 * control. The base adapter calls headerViewChange for a full bind and
 * headerViewChangeWithPlayLoads for a partial refresh. Both read the inherited headerData,
 * circleInfoB and commentCnt. HeaderViewHolder creates the image-grid and attachment adapters
 * once, and each bind reconfigures the grids. The adapter keeps one audio state listener
 * registered with the global player: it replaces that listener on each bind and removes it when
 * the adapter is detached from its RecyclerView.
 */
package com.welmeto.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.text.Html
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.jh.qiniuplayer.bean.AudioItemB
import com.jh.qiniuplayer.service.AudioPlayerService
import com.jh.qiniuplayer.util.GlobalAudioPlayer
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.ktx.BaseClickSpan
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_11
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.fromHtmlPro
import com.pelvovel.universalib.ktx.getScreenWidth
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.heightLightTextByHtml
import com.pelvovel.universalib.ktx.isGifUrl
import com.pelvovel.universalib.ktx.loadAutoUrl
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.ktx.setViewLayoutParams
import com.pelvovel.universalib.ktx.setWidth
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.pelvovel.universalib.origin.view.BaseActivity
import com.pelvovel.universalib.utils.CenterAlignImageSpan
import com.pelvovel.universalib.view.widget.MultiplyStateView
import com.welmeto.app.R
import com.welmeto.app.ktx.linkByUrlWithSpan
import com.welmeto.app.ktx.loadAvatar
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.vml.ImaegGridDecoration
import com.welmeto.app.type.ROLE
import com.welmeto.app.ui.activity.CircleDetailActivity
import com.welmeto.app.ui.popupwindow.CommentListSortPopupWindow.COMMENT_SORT_TYPE
import com.welmeto.app.utils.FloatAudioViewHelper
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.widget.WaterMarkDrawable
import com.welmeto.app.view.widget.layout.GridLayoutManager
import com.welmeto.app.view.widget.layout.ViewManageLayout

import io.reactivex.Observable

import kotlinx.android.synthetic.main.list_comment_header.view.*

import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * 帖子详情的顶部帖子内容
 */

class CommentListAdapter(mContext: Context, onSubmitRewardListener: (title: String, content: String, clickEnable: () -> Unit) -> Unit, onSelectSortListener: (popWindowAlignOffset: Int) -> Unit, canEnterCircle: Boolean) : BasePostDetailAdapter(mContext, onSubmitRewardListener, onSelectSortListener, canEnterCircle) {

    /**
     * Wraps the inflated header layout; the non-null assertion makes a null view throw here rather
     * than inside the holder.
     */
    override fun getHeaderHolder(itemView: View?): HeaderViewHolder {
        return HeaderViewHolder(itemView!!)
    }

    /**
     * Full bind. The header is hidden when headerData is null. Otherwise the deleted check decides
     * between the empty state and the content binders. setFontSize runs in both cases.
     */
    override fun headerViewChange(holder: BaseRecyclerViewHolder) {
        val viewHolder = holder as HeaderViewHolder
        val postData = headerData
        if (null != postData) {
            viewHolder.itemView.visible()
        } else {
            viewHolder.itemView.gone()
        }
        if (null != postData) {
            val itemView = holder.itemView
            // When isDel is 1, only the empty state is set and none of the content binders run, so
            // the content views keep whatever an earlier bind left in them.
            if (postData.isDel == 1) {
                itemView.mMultiStateView.viewState = MultiplyStateView.VIEW_STATE_EMPTY
            } else {
                itemView.mMultiStateView.viewState = MultiplyStateView.VIEW_STATE_CONTENT
                val circleInfoB = circleInfoB
                if (null != circleInfoB && circleInfoB.watermarkStatus == 1) {
                    // The else branch resets the background to opaque white, so a reused view does
                    // not keep a watermark from another circle.
                    itemView.cl_container.background = WaterMarkDrawable()
                } else {
                    itemView.cl_container.setBackgroundColor(0xFFFFFFFF.toInt())
                }
                // Hidden up front because haveAnswerQuestion is the only place that shows the
                // player, and only for a sound answer; every other case leaves it hidden.
                itemView.audio_player.gone()
                // showTextPost must run before showImage: for forwarded posts, showImage appends
                // an image link to the tv_content text that showTextPost has just set.
                showTextPost(holder.itemView, postData)
                showImage(viewHolder, postData)
                showPDFs(postData, viewHolder)
                showRoleTag(postData, viewHolder)
                initReward(postData, viewHolder)
                initSortView(postData, viewHolder)
                initTranspondView(postData, viewHolder)
                initTopicTag(postData, viewHolder)
                initShareBtn(itemView.iv_share_image, itemView.iv_share_wechat, itemView.iv_share_wechat_circle, itemView.iv_share_weibo, postData)
                initTextToVoice(postData, viewHolder)
                viewHolder.itemView.tv_comment_cnt.text = commentCnt.toString()
                // Stored in the inherited headerView field only on the content branch, so a
                // deleted post leaves the previous value in place.
                headerView = viewHolder.itemView
                // Runs after initTopicTag and the share setup, so for a post with isPersonal 1
                // these hides override whatever those binders made visible.
                if (postData.isPersonal == 1) {
                    itemView.tv_topic.gone()
                    itemView.ll_share.gone()
                    itemView.fl_comment_header.gone()
                }
            }
            setFontSize(viewHolder)
        }
    }

    /**
     * Shows the read-aloud control only when ttsInfo is present. Whether this post is "playing" is
     * decided by comparing the global player's current audioId with this post's cid. Because of
     * that, another post's audio never shows as playing here.
     */
    private fun initTextToVoice(item: PostItemB, holder: HeaderViewHolder){
        val ll_text_to_voice = holder.itemView.ll_text_to_voice
        val iv_text_to_voice = holder.itemView.iv_text_to_voice
        val tv_text_to_voice = holder.itemView.tv_text_to_voice
        if(null != item.ttsInfo){
            // Switches icon and label between the playing (pause icon) and idle (play icon)
            // states.
            val setVoiceViewState :(isPlaying:Boolean) -> Unit = { isPlaying ->
                if(isPlaying){
                    iv_text_to_voice.setImageResource(R.drawable.ic_post_voice_pause)
                    tv_text_to_voice.text = "正在播放"
                }else{
                    iv_text_to_voice.setImageResource(R.drawable.ic_post_voice_play)
                    tv_text_to_voice.text = "全文播放"
                }
            }
            // Evaluated at each call, so it reflects whatever audio the global player holds when
            // the view binds, a tap happens or a callback fires.
            val isCurrentAudioPlaying:() -> Boolean = {
                (GlobalAudioPlayer.mInstance.audioId == item.cid.toLong())
            }

            ll_text_to_voice.visibility = View.VISIBLE
            // The initial state is playing only when both the audio id matches and the player is
            // playing. A paused copy of this post's audio shows as idle.
            if (isCurrentAudioPlaying() && GlobalAudioPlayer.mInstance.isPlaying) {
                setVoiceViewState(true)
            }else{
                setVoiceViewState(false)
            }
            ll_text_to_voice.setOnClickListener {
                // A tap pauses only when this post's audio is the one playing. In every other
                // case, including when it is merely paused, a fresh item is built and
                // setAudioDataAndPlay is called.
                if (isCurrentAudioPlaying() && GlobalAudioPlayer.mInstance.isPlaying){
                    GlobalAudioPlayer.mInstance.pause()
                }else{
                    // Display name for the player: the nickname, a hyphen, then the post time
                    // formatted with DATE_FORMAT_TYPE_11.
                    val sendTime = item.nickname + "-" + second2TimeFormat(item.time, DATE_FORMAT_TYPE_11)
                    val audioItemB = AudioItemB()
                    audioItemB.audioId = item.cid.toLong()
                    audioItemB.image = item.photoUrl
                    audioItemB.circle = item.groupName
                    audioItemB.name = sendTime
                    // duration falls back to 0 if ttsInfo is null by now; audioUrl stays nullable
                    // here and is asserted non-null in the play call below.
                    audioItemB.duration =  item.ttsInfo?.duration ?: 0
                    audioItemB.audioUrl =  item.ttsInfo?.ttsUrl
                    audioItemB.gid = item.gid
                    audioItemB.cid = item.cid
                    val mAudios = ArrayList<AudioItemB>()
                    mAudios.add(audioItemB)
                    // The player's list is replaced with just this one item before playback
                    // starts.
                    GlobalAudioPlayer.mInstance.setAudioList(mAudios)
                    GlobalAudioPlayer.mInstance.setAudioDataAndPlay(audioItemB.name ?: "", audioItemB.audioUrl!!,audioItemB.image ?:"",audioItemB.audioId)
                    // The context is cast to BaseActivity, so this adapter must be created with a
                    // BaseActivity or the tap throws ClassCastException.
                    FloatAudioViewHelper.attach(mContext as BaseActivity)
                }
            }
            // 重新绑定时先移除上一次注册的监听
            audioStateListener?.let { GlobalAudioPlayer.mInstance.removeAudioStateListener(it) }
            // One listener per adapter. The previous one was removed just above, so repeated binds
            // do not pile up listeners on the global player. Each callback checks the audio id
            // first, so events for other audio leave this header untouched.
            audioStateListener =
                object : AudioPlayerService.AudioStateListener() {
                    override fun onAudioPlay() {
                        if(isCurrentAudioPlaying()){
                            setVoiceViewState(true)
                        }
                    }

                    // Pause, completion, cancel and error below all return the control to its idle
                    // state, each only when the event concerns this post's audio.
                    override fun onAudioPause() {
                        if(isCurrentAudioPlaying()){
                            setVoiceViewState(false)
                        }
                    }

                    override fun onAudioComplete() {
                        if(isCurrentAudioPlaying()){
                            setVoiceViewState(false)
                        }
                    }

                    override fun onCancel() {
                        if(isCurrentAudioPlaying()){
                            setVoiceViewState(false)
                        }
                    }

                    // The error code is not inspected; any error just resets the control.
                    override fun onError(code: Int) {
                        if(isCurrentAudioPlaying()){
                            setVoiceViewState(false)
                        }
                    }
                };
            // The global player now holds this listener, and through its closures the header
            // views, until the next bind or onDetachedFromRecyclerView removes it.
            GlobalAudioPlayer.mInstance.addAudioStateListener(audioStateListener!!)
        }else{
            ll_text_to_voice.visibility = View.GONE
        }
    }

    /**
     * The listener currently registered by this adapter; null before the first bind of a post with
     * ttsInfo and after detaching.
     */
    private var audioStateListener:AudioPlayerService.AudioStateListener ?= null


    /**
     * Unregisters the listener so the global player no longer calls into this adapter's views
     * after the list lets go of it.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        if(null != audioStateListener){
            GlobalAudioPlayer.mInstance.removeAudioStateListener(audioStateListener!!)
            audioStateListener = null
        }
    }

    /**
     * Shows the topic as "#" followed by its name. The click reads circleInfoB at click time and
     * does nothing while it is null.
     */
    private fun initTopicTag(item: PostItemB, headerHolder: HeaderViewHolder) {
        val itemView = headerHolder.itemView
        if (item.topicInfo == null) {
            itemView.tv_topic.gone()
        } else {
            itemView.tv_topic.visible()
            itemView.tv_topic.text = "#" + item.topicInfo!!.name
            itemView.tv_topic.setOnClickListener {
                val currentCircleInfo = circleInfoB ?: return@setOnClickListener
                // PlateB is built from the topic's id and name, and that object is what the topic
                // detail screen receives.
                UIHelper.gotoTopicDetailActivity(itemView.context, currentCircleInfo, PlateB(item.topicInfo!!.id, item.topicInfo!!.name))
            }
        }
    }

    /**
     * Sets and shows the forwarded-content view only when forwardContentInfo is present; this
     * method has no branch that hides it.
     */
    private fun initTranspondView(item: PostItemB, headerHolder: HeaderViewHolder) {
        if (item.forwardContentInfo != null) {
            val itemView = headerHolder.itemView
            itemView.view_transpond.setTranspondData(item.forwardContentInfo!!)
            itemView.view_transpond.visible()
        }
    }

    /**
     * 设置排序类型
     */
    private fun initSortView(item: PostItemB, headerHolder: HeaderViewHolder) {
        // The sort type is read from local storage on every bind, so the label follows the last
        // saved choice. An unrecognised type gives an empty label.
        val localCommentType = RepositoryFactory.local().localMiscRepository().getCommentSortType()
        val sortText =
            when {
                localCommentType == COMMENT_SORT_TYPE.BY_TIME.type -> "默认评论"
                localCommentType == COMMENT_SORT_TYPE.BY_GOOD.type -> "热门排序"
                localCommentType == COMMENT_SORT_TYPE.BY_TIME_REVERSE.type -> "最新评论"
                localCommentType == COMMENT_SORT_TYPE.BY_MASTER_REPLY.type -> "圈主回复"
                else -> ""
            }
        headerHolder.itemView.tv_select_sort.text = sortText

        // The offset passed on is the on-screen bottom edge of the label. For example, a view
        // whose top is at y 800 with a measured height of 40 gives 840.
        headerHolder.itemView.tv_select_sort.setOnClickListener { view ->
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            val popWindowAlignOffset = location[1] + view.measuredHeight

            onSelectSortListener(popWindowAlignOffset)
        }
    }

    /**
     * Reapplies the font size setting to both content text views on every full bind.
     */
    private fun setFontSize(holder: HeaderViewHolder){
        holder.itemView.tv_content.fontSizeSettingChange()
        holder.itemView.tv_ask_content.fontSizeSettingChange()
    }

    /**
     * The reward area is hidden when openReward is 0. Otherwise exactly one of three layouts is
     * chosen: the user's own post, already rewarded (isReward 1), or not yet rewarded. The first
     * check asserts that UserCenter has user info.
     */
    private fun initReward(item: PostItemB, headerHolder: BaseRecyclerViewHolder) {
        if (item.openReward == 0) {
            headerHolder.itemView.cl_reward.gone()
            return
        }
        headerHolder.itemView.cl_reward.visible()

        // For type 2 the reward target is the replier (replyUid), otherwise the author; the
        // ownership test compares this target with the current user.
        val targetUid = if (item.type == 2) item.replyUid else item.uid

        if (targetUid == UserCenter.getUserInfo()!!.uid) {
            initMyselfReward(item,headerHolder.itemView)
        } else if (item.isReward == 1) {
            initIsReward(item,headerHolder.itemView)
        } else {
            initUnReward(item,headerHolder.itemView)
        }

        // The count and the member strip both open the reward list for this cid; mContext must be
        // an Activity for the cast to succeed.
        headerHolder.itemView.tv_reward_count.setOnClickListener {
            UIHelper.gotoArticleRewardListActivity((mContext) as Activity, item.cid)
        }
        headerHolder.itemView.cl_reward_member.setOnClickListener {
            UIHelper.gotoArticleRewardListActivity((mContext) as Activity, item.cid)
        }
    }

    /**
     * Partial refresh. Only the header visibility, text, likes, author area, forwarded-image link
     * and comment count are rebound. Images, reward, sort and audio keep their state.
     */
    override fun headerViewChangeWithPlayLoads(holder: BaseRecyclerViewHolder){
        val headerHolder = holder as HeaderViewHolder
        val postData = headerData
        if(null != postData){
            headerHolder.itemView.visible()
        }else{
            headerHolder.itemView.gone()
        }
        if (null != postData) {
            showTextPost(holder.itemView, postData)
            // showTextPost has just rewritten tv_content, so the forwarded-image link must be
            // appended again. The size check keeps picList[0] from failing on an empty list.
            if (postData.forwardContentInfo != null && postData.picList.size != 0) {
                showTranspondImage(headerHolder.itemView.tv_content, postData.picList[0])
            }
            headerHolder.itemView.tv_comment_cnt.text = commentCnt.toString()
        }
    }

    /**
     * Picks the role badge. When type is not 1 and replyStatus is non-zero, the replier's string
     * role decides ("0" or "2"). Otherwise the post's own numeric role decides (0 or 2). Any other
     * value hides the badge.
     */
    private fun showRoleTag(item: PostItemB, viewHolder: HeaderViewHolder) {
        if (item.type != 1 && item.replyStatus != 0) {
            val roleImageView = viewHolder.itemView.iv_role_tag
            roleImageView.visible()
            if ("0" == item.replyRole) {
                viewHolder.itemView.iv_role_tag.visible()
                viewHolder.itemView.iv_role_tag.setImageResource(R.drawable.circle_detail_post_tag_owner)
            } else if ("2" == item.replyRole) {
                viewHolder.itemView.iv_role_tag.visible()
                viewHolder.itemView.iv_role_tag.setImageResource(R.drawable.circle_detail_post_tag_guest)
            } else {
                viewHolder.itemView.iv_role_tag.gone()
            }
        } else {
            if (item.role == 0) {
                val roleImageView = viewHolder.itemView.iv_role_tag
                roleImageView.visible()
                viewHolder.itemView.iv_role_tag.setImageResource(R.drawable.circle_detail_post_tag_owner)
            } else if (2 == item.role) {
                val roleImageView = viewHolder.itemView.iv_role_tag
                roleImageView.visible()
                viewHolder.itemView.iv_role_tag.setImageResource(R.drawable.circle_detail_post_tag_guest)
            } else {
                val roleImageView = viewHolder.itemView.iv_role_tag
                roleImageView.gone()
            }
        }
    }

    /**
     * Fills the time line, the good/top tags, the author and content area, and the like list. A
     * null view returns without touching anything.
     */
    private fun showTextPost(itemView: View?, item: PostItemB) {
        if (null == itemView) return
        // With readCnt set, the line reads the post time, " · ", the count and the read suffix;
        // without it, only the post time is shown.
        if (null != item.readCnt)
            itemView.tv_time.text = item.postTimeStr + " · " + item.readCnt + "已读"
        else
            itemView.tv_time.text = item.postTimeStr.toString()

        if (item.isGood == 1) {
            itemView.tv_tag_selection.visible()
        } else {
            itemView.tv_tag_selection.gone()
        }
        // The null check comes first so a null isTop hides the tag instead of comparing.
        if (null != item.isTop && item.isTop == 1) {
            itemView.tv_tag_top.visible()
        } else {
            itemView.tv_tag_top.gone()
        }
        showContents(itemView, item)
        // The text starts with the same six spaces the empty branch uses. At most the first 10
        // nicknames are appended, each followed by a full-width comma unless it is the last entry
        // of the whole list. Three likes A, B, C give "A，B，C".
        if (item.likeList.isNotEmpty()) {
            itemView.cl_likes.visible()
            var likensStr = StringBuilder("      ")
            // 最多显示10个点赞昵称，点赞过多时追加点赞总数
            item.likeList.forEachIndexed { index, likesB ->
                if (index < 10) {
                    likensStr.append(likesB.nickname)
                    if (index != item.likeList.size - 1) {
                        likensStr.append("，")
                    }
                }
            }
            // With likeLong set to 1, the total from likeCnt is appended, not the size of
            // likeList.
            if (item.likeLong == 1) {
                likensStr.append("等 ${item.likeCnt}位点赞")
            }
            itemView.tv_likes.text = likensStr
        } else {
            itemView.cl_likes.gone()
            itemView.tv_likes.text = "      "
        }
        // The listener is set whether or not the row is visible. A tap does nothing while
        // onItemActionClickListener is null.
        itemView.cl_likes.setOnClickListenerPro {
            onItemActionClickListener?.likeList(item.cid)
        }

    }

    /**
     * Optional callback through which the like row reports the tapped post's cid.
     */
    var onItemActionClickListener: OnItemActionClickListener? = null

    interface OnItemActionClickListener {
        fun likeList(cid: Int)
    }

    /**
     * Chooses whose avatar and name head the post. An unanswered question (type 2, replyStatus 0)
     * shows the asker, an answered one shows the replier, and any other post shows the author with
     * its content. The name uses the master color only when the shown role equals ROLE.OWNER.code.
     */
    private fun showContents(itemView: View, item: PostItemB) {
        itemView.tv_ask_tip.gone()
        itemView.cl_answer_area.gone()
        var aboutContent = ""
        var accountPhotoUrl = ""
        var accountUserID = 0
        var accountNickName = ""
        var accountTagColor = R.color.circleMasterColor
        if (item.type == 2 && item.replyStatus == 0) {
            accountPhotoUrl = item.photoUrl
            accountUserID = item.uid
            accountNickName = item.nickname
            if (item.role != ROLE.OWNER.code) {
                accountTagColor = R.color.circleMemberColor
            }
            // Hides both the ask tip and the answer area first, so each branch only needs to show
            // what it uses.
            initUnanswerQuestion(itemView, item)
        } else if (item.type == 2) {
            accountPhotoUrl = item.replyPhotoUrl
            accountUserID = item.replyUid
            accountNickName = item.replyNickname
            // replyRole is a String here; the assertion and toInt throw if it is null or not
            // numeric.
            if (item.replyRole!!.toInt() != ROLE.OWNER.code) {
                accountTagColor = R.color.circleMemberColor
            }
            haveAnswerQuestion(itemView, item)
        } else {
            aboutContent = item.content
            accountPhotoUrl = item.photoUrl
            accountUserID = item.uid
            accountNickName = item.nickname
            if (item.role != ROLE.OWNER.code) {
                accountTagColor = R.color.circleMemberColor
            }
            // For forwarded posts, tv_content stays visible even when empty, so the
            // forwarded-image link appended later has somewhere to appear.
            showContent(aboutContent,itemView.tv_content,item.forwardContentInfo != null)
        }
        val circleInfoB = circleInfoB
        // With copyStatus 1, text selection is turned off and long presses on both text views are
        // consumed with a toast.
        if (null != circleInfoB && circleInfoB.copyStatus == 1) {
            itemView.tv_content.setTextIsSelectable(false)
            itemView.tv_ask_content.setTextIsSelectable(false)
            itemView.tv_content.setOnLongClickListener {
                toast(mContext, "圈子已开启内容保护，无法复制圈子内容")
                true
            }
            itemView.tv_ask_content.setOnLongClickListener {
                toast(mContext, "圈子已开启内容保护，无法复制圈子内容")
                true
            }
        }
        itemView.iv_avatar.loadAvatar(accountPhotoUrl, R.drawable.me_bg_avatar)
        // The isDoing flag belongs to this listener object and blocks repeat taps for 600 ms. The
        // publish list opens only when circle info exists and isPromptExpire is 0 or 1.
        itemView.iv_avatar.setOnClickListener(object : View.OnClickListener {
            var isDoing = false;
            override fun onClick(v: View?) {
                if (isDoing) {
                    return
                } else {
                    val currentCircleInfo = this@CommentListAdapter.circleInfoB
                    if (currentCircleInfo != null && currentCircleInfo.isPromptExpire == 0) {
                        UIHelper.gotoPublishListOthersActivity(mContext, gid, accountUserID)
                    } else if (currentCircleInfo != null && currentCircleInfo.isPromptExpire == 1) {
                        UIHelper.gotoPublishListOthersActivity(mContext, gid, accountUserID)
                    }
                    isDoing = true
                    // Observable.timer emits on the RxJava computation scheduler, so the flag is
                    // cleared off the main thread.
                    Observable.timer(600, TimeUnit.MILLISECONDS).subscribe {
                        isDoing = false
                    }
                }
            }
        })
        // accountTagColor is a color resource id and is resolved through the view's resources.
        itemView.tv_name.setTextColor(itemView.context.resources.getColor(accountTagColor))
        itemView.tv_name.text = accountNickName
        // The circle name is read at bind time, but the click reads circleInfoB again and does
        // nothing while it is null.
        if (canEnterCircle) {
            itemView.ll_enter_circle.visible()
            itemView.tv_circle_name.text = circleInfoB?.name
            itemView.ll_enter_circle.setOnClickListener {
                val currentCircleInfo = this@CommentListAdapter.circleInfoB
                if (null == currentCircleInfo) {
                    return@setOnClickListener
                }
                UIHelper.gotoCircleDetailActivity(mContext, currentCircleInfo.gid, CircleDetailActivity.IntoType.NORMAL)
            }
        }
    }

    /**
     * Unanswered question: hides the comment header, shows the waiting area, and builds an HTML
     * tip from an optional fee, an optional anonymous marker and the highlighted replier nickname.
     */
    private fun initUnanswerQuestion(itemView: View, item: PostItemB) {
        itemView.fl_comment_header.gone()
        itemView.cl_wait_answer.visible()
        itemView.tv_ask_tip.visible()
        // The fee is truncated to an integer, so a fee of 9.9 is shown as ￥9; a fee of exactly 0
        // adds nothing.
        val money = if (item.fee == 0.0f) {
            ""
        } else {
            " 付费" + heightLightTextByHtml("￥" + item.fee.toInt())
        }
        val anonymous = if (item.isAnonymous == 1) {
            "匿名"
        } else {
            ""
        }

        val tipText =
            "$money ${anonymous}向 ${heightLightTextByHtml(item.replyNickname)} 提问"
        showAskTip(tipText,itemView.tv_ask_tip)

        val content = item.content
        showContent(content,itemView.tv_content,item.forwardContentInfo != null)
    }

    /**
     * Parses the tip as HTML and links URLs in it; empty or null text hides the view and clears
     * it.
     */
    private fun showAskTip(htmlText:String? ,textView: TextView){
        if(!TextUtils.isEmpty(htmlText)){
            textView.visible()
            val urlSpanText = Html.fromHtml(htmlText.toString())
            textView.linkByUrlWithSpan(urlSpanText)
        }else{
            textView.gone()
            textView.text = ""
        }
    }

    /**
     * Non-empty content goes through fromHtmlPro and URL linking. Empty content clears the text
     * and hides the view, unless the post is forwarded.
     */
    private fun showContent(content:String? ,textView: TextView,isTranspond: Boolean){
        if (!TextUtils.isEmpty(content)) {
            textView.visible()
            val urlSpanText = fromHtmlPro(content!!, true)
            textView.linkByUrlWithSpan(urlSpanText)
        } else {
            if(!isTranspond){
                textView.gone()
            }
            textView.text = ""
        }
    }

    /**
     * Answered question: the question line is the highlighted asker nickname, optional fee and the
     * question content. The answer in tv_content is either a voice clip (isSound 1) or text.
     */
    private fun haveAnswerQuestion(itemView: View, item: PostItemB) {
        itemView.cl_answer_area.visible()
        val money = if (item.fee == 0.0f) {
            ""
        } else {
            " 付费" + heightLightTextByHtml("￥" + item.fee.toInt())
        }

        val spannedAskText = fromHtmlPro(heightLightTextByHtml(item.nickname) + money + " 提问：" + item.content)
        itemView.tv_ask_content.linkByUrlWithSpan(spannedAskText)
        // 语音回答
        if(item.isSound == 1){
            // Clears the text so no earlier answer text sits next to the audio player; the sound
            // time is truncated to whole units by toInt.
            itemView.tv_content.text = ""
            itemView.audio_player.visible()
            itemView.audio_player.audioUrl = item.soundUrl
            itemView.audio_player.setSoundTime(item.soundTime.toInt())
        }else { // 文字回答
            val content = item.replyContent
            showContent(content,itemView.tv_content,item.forwardContentInfo != null)
        }
    }

    /**
     * Routes pictures. A forwarded post empties the main grid and instead links its first picture
     * inside the text. An unanswered question uses the main area. An answered question puts
     * question pictures in the ask area and reply pictures (rPicList) in the main area.
     */
    private fun showImage(viewHolder: HeaderViewHolder, item: PostItemB) {
        if (item.forwardContentInfo != null) { //转发
            showImage(arrayListOf(),arrayListOf(),viewHolder.itemView.cl_picture,viewHolder.itemView.vml_picure,viewHolder.itemView.iv_picture,viewHolder.itemView.tv_tag_long_image,viewHolder.contentImageAdapter)
            if(item.picList.size != 0){
                showTranspondImage(viewHolder.itemView.tv_content,item.picList[0])
            }
        } else if (item.type == 2) { //提问
            if (item.replyStatus == 0) {//未回答
                showImage(item.picList,item.smallPicInfoList,viewHolder.itemView.cl_picture,viewHolder.itemView.vml_picure,viewHolder.itemView.iv_picture,viewHolder.itemView.tv_tag_long_image,viewHolder.contentImageAdapter)
            } else {//已回答
                showImage(item.picList,item.smallPicInfoList,viewHolder.itemView.cl_ask_picture,viewHolder.itemView.vml_ask_picure,viewHolder.itemView.iv_ask_picture,viewHolder.itemView.tv_ask_tag_long_image,viewHolder.askImageAdapter)
                showImage(item.rPicList,item.rSmallPicInfoList,viewHolder.itemView.cl_picture,viewHolder.itemView.vml_picure,viewHolder.itemView.iv_picture,viewHolder.itemView.tv_tag_long_image,viewHolder.contentImageAdapter)
            }
        } else {
            showImage(item.picList,item.smallPicInfoList,viewHolder.itemView.cl_picture,viewHolder.itemView.vml_picure,viewHolder.itemView.iv_picture,viewHolder.itemView.tv_tag_long_image,viewHolder.contentImageAdapter)
        }
    }

    /**
     * Builds "  查看图片 ": the icon span covers the first character and a click span covers the whole
     * tag. The tag is appended after a space to the current text of tvContent, so it relies on the
     * text having just been reset.
     */
    private fun showTranspondImage(tvContent: TextView,imageUrl:String){
        val tagText = SpannableStringBuilder("  查看图片 ")
        val drawable = ContextCompat.getDrawable(mContext, R.drawable.circle_detail_comment_tag)
        // An image span only draws within the drawable's bounds, so they are set to its intrinsic
        // size.
        drawable!!.setBounds(
            0,
            0,
            drawable.intrinsicWidth,
            drawable.intrinsicHeight
        )
        tagText.setSpan(
            CenterAlignImageSpan(drawable),
            0,
            1,
            0
        )
        tagText.setSpan(
            object : BaseClickSpan(ContextCompat.getColor(mContext, R.color.colorLikeAndComment)) {
                override fun onClick(widget: View) {
                    val imageList = arrayListOf(imageUrl)

                    UIHelper.gotoImagePreviewActivity(mContext as Activity, imageList)
                }
            }, 0, tagText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val contentText = tvContent.text
        // Existing text is wrapped as spannable so its URL spans survive the copy into the
        // builder.
        val contentSpannable = if (contentText is SpannableString) {
            contentText
        } else {
            SpannableString.valueOf(contentText)
        }
        tvContent.text = SpannableStringBuilder(contentSpannable).append(" ").append(
            tagText
        )
    }
    /**
     * Lays out one picture area from smallPicList. No pictures hides the area. One picture shows a
     * single sized image. Exactly four use a narrower 2-column grid, and any other count a
     * full-width 3-column grid. picList supplies the large URLs for preview.
     */
    private fun showImage(picList:ArrayList<String> ,smallPicList: ArrayList<PostItemB.ImageUrl>,imageLayout:ConstraintLayout,imageGird:ViewManageLayout,bigImageView:ImageView,imageTag:TextView,imageAdapter: PostImageGridV2Adapter){
        if (smallPicList.size > 0) {
            if (smallPicList.size == 1) {
                // Clears the old drawable and hides the tag, so a reused view shows neither until
                // the new load's callback decides.
                bigImageView.setImageDrawable(null)
                imageLayout.visible()
                imageGird.gone()
                bigImageView.visible()
                imageTag.gone()
                val item = smallPicList[0]
                val width = item.width
                val height = item.height
                // The GIF check wins; otherwise the long-image tag shows when the callback's
                // Boolean is true or isLongPic is 1.
                bigImageView.loadAutoUrl(item.url, width, height) {
                    if (isGifUrl(item.url)) {
                        imageTag.visible()
                        imageTag.text = "Gif"
                    } else if(it || item.isLongPic == 1){
                        imageTag.visible()
                        imageTag.text = "长图"
                    }
                }
                //点击看大图
                bigImageView.setOnClickListener {
                    val tempImageList = arrayListOf<String>()
                    smallPicList.forEach {
                        tempImageList.add(it.url)
                    }
                   UIHelper.gotoImagePreviewActivityWithSmall(mContext as Activity, picList, tempImageList, 0)
                }
            } else {
                imageLayout.visible()
                bigImageView.gone()
                imageGird.visible()
                if (smallPicList.size == 4) {
                    // Example: a screen 1080 px wide where the two dip2px calls give 126 and 18
                    // gives (1080 − 126) × 2 / 3 + 18 = 654 px.
                    val itemWidth = (getScreenWidth(mContext) - dip2px(mContext,42f)) * 2 / 3 + dip2px(mContext,6f)
                    imageGird.setWidth(itemWidth)
                    imageGird.setItemDecoration(
                        ImaegGridDecoration(
                            2,
                            dip2px(mContext,6f),
                            false
                        )
                    )
                    imageGird.setLayoutManager(GridLayoutManager(2))
                } else {
                    // Resetting to match parent matters because a reused grid may still carry the
                    // narrower width set for four pictures.
                    imageGird.setViewLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
                    imageGird.setItemDecoration(
                        ImaegGridDecoration(
                            3,
                            dip2px(mContext,6f),
                            false
                        )
                    )
                    imageGird.setLayoutManager(GridLayoutManager(3))
                }
                // Data and the click handler are replaced on every bind; the tapped index i
                // becomes the preview's start position.
                imageAdapter.setDataToAdapter(smallPicList)
                imageAdapter.onCLickListener = { _, i ->
                    val tempImageList = arrayListOf<String>()
                    smallPicList.forEach {
                        tempImageList.add(it.url)
                    }
                    UIHelper.gotoImagePreviewActivityWithSmall(mContext as Activity, picList, tempImageList, i)
                }
            }
        } else {
            imageLayout.gone()
        }
    }


    /**
     * Shows attachments only when attachStatus is 1. The post's photo, group name, gid and cid are
     * handed over before the list itself.
     */
    private fun showPDFs(item: PostItemB, viewHolder: HeaderViewHolder) {
        val itemView = viewHolder.itemView
        if (item.attachStatus == 1) {
            itemView.recyclerView_pdf.visible()
            viewHolder.pdfAdapter.setPostData(item.photoUrl, item.groupName, item.gid, item.cid)
            viewHolder.pdfAdapter.setDataToAdapter(item.attachInfoList)
        } else {
            itemView.recyclerView_pdf.gone()
        }
    }

    override fun getHeaderLayoutRes(): Int {
        return R.layout.list_comment_header
    }

    /**
     * Inner, so it can use the adapter's mContext. Both grids start as 3 columns with 6 dp
     * spacing, and showImage may later replace their layout manager and decoration. The PDF list
     * uses a wrap-content linear layout manager.
     */
    inner class HeaderViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

        /**
         * Separate adapters keep question pictures and answer pictures from sharing one data set.
         */
        val contentImageAdapter = PostImageGridV2Adapter()
        val askImageAdapter = PostImageGridV2Adapter()
        val pdfAdapter = PostFileListAdapter(mContext)

        init {
            itemView.vml_picure.apply {
                setLayoutManager(GridLayoutManager(3))
                setItemDecoration(
                    ImaegGridDecoration(
                        3,
                        dip2px(mContext,6f),
                        false
                    )
                )
                setAdapter(contentImageAdapter)
            }
            itemView.vml_ask_picure.apply {
                setLayoutManager(GridLayoutManager(3))
                setItemDecoration(
                    ImaegGridDecoration(
                        3,
                        dip2px(mContext,6f),
                        false
                    )
                )
                setAdapter(askImageAdapter)
            }

            //PDF
            itemView.recyclerView_pdf.apply {
                itemAnimator = DefaultItemAnimator()

                layoutManager =
                    WrapContentLinearLayoutManger(
                        mContext
                    )
                adapter = pdfAdapter
            }
        }
    }
}
