/*
 * Builds and shows a dialog for a post, circle, product or system notice, with a row of share
 * targets and a row of post actions, and forwards each tap to listener callbacks. The caller
 * creates it with newInstance, which stores the menu type and share type in the arguments that
 * onAttach reads back. The caller then sets postItem, circleInfoB and the public flags through the
 * chaining transmit methods before the dialog is shown. onCreateDialog inflates the layout and
 * builds a ViewHolder, whose init picks the visible buttons from the post, the circle and the
 * logged-in user, then wires them all to one click listener. That listener dismisses the dialog
 * and dispatches by view id, sending share taps through share() so that a circle's share ban can
 * stop them.
 */
package com.welmeto.app.view.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.TextView
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.universalib.ktx.dye
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.hideAllViews
import com.pelvovel.universalib.ktx.setOnClickListenerProV2
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.toastFail
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.welmeto.app.R
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.type.ROLE
import com.welmeto.app.ui.dialog.FontSettingDialog
import java.math.BigDecimal

class SharePostDialog : BottomUpDialog() {
    override fun getTagName(): String
        = "sharePost"

    /**
     * Both postItem and circleInfoB are read while the view is built in onCreateDialog, so they
     * must be assigned before the dialog is shown; later changes do not update the buttons already
     * on screen.
     */
    internal var postItem: PostItemB? = null
    internal var circleInfoB: CircleInfoB? = null
    var onPostActionListener: OnPostOperationListener? = null
    var onShareActionListener: OnShareActionListener? = null
    private var isFromPostList = true
    private var showMoveTopic = false
    /**
     * Read only while the view is built: false hides the generate-image button in initShareView,
     * and hideImageShare set to true hides the same button whatever this flag holds.
     */
    var showGenerateImage = true
    var hideImageShare = false
    private var isMaster = false
    /**
     * Menu layout code from the arguments, compared with TYPE_ONLY_SHARE and TYPE_ONLY_FUNCTION in
     * initView; any other value, including TYPE_BOTH and the default 0, shows both rows.
     */
    private var type :Int = 0
    private var shareType :SHARE_TYPE = SHARE_TYPE.POST

    /**
     * Stores the post and both flags and returns this for chaining, as in newInstance(t,
     * s).transmitPostItem(post, true, false).transmitCircleInfo(circle); showMoveTopic decides
     * whether admins see the change-topic button on a normal post.
     */
    fun transmitPostItem(
        postItem: PostItemB,
        isFromPostList: Boolean,
        showMoveTopic: Boolean
    ): SharePostDialog {
        this.postItem = postItem
        this.isFromPostList = isFromPostList
        this.showMoveTopic = showMoveTopic
        return this
    }

    fun transmitCircleInfo(circleInfoB: CircleInfoB): SharePostDialog {
        this.circleInfoB = circleInfoB
        return this
    }

    /**
     * Drives the per-kind adjustments in initView and decides whether allowShare honours the
     * circle's share ban; only POST can be blocked.
     */
    enum class SHARE_TYPE{
        POST, CIRCLE, PRODUCT, SYSTEM_NOTICE
    }

    companion object {
        val TYPE_BOTH = 1 //功能和分享都显示
        val TYPE_ONLY_SHARE = 2 //只显示分享
        val TYPE_ONLY_FUNCTION = 3 //只显示功能
        /**
         * Only shareType and type go into the arguments; the post, the circle and the listeners
         * are plain fields and must be set on the returned instance.
         */
        fun newInstance(type : Int,shareType: SHARE_TYPE): SharePostDialog {
            var sharePostDialog = SharePostDialog()
            var bundle = Bundle()
            bundle.putSerializable("shareType",shareType)
            bundle.putInt("type",type)
            sharePostDialog.arguments = bundle
            return sharePostDialog
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A missing shareType entry falls back to POST.
        shareType = arguments?.getSerializable("shareType") as SHARE_TYPE? ?: SHARE_TYPE.POST
        // getInt returns 0 for an absent key, so this !! and the one below throw only when the
        // fragment has no arguments at all, that is, when it was not created through newInstance.
        type = arguments?.getInt("type")!!
        isMaster = arguments?.getBoolean("isMaster")!!
    }

    /**
     * Runs after onAttach, so type and shareType are already read when the ViewHolder below
     * decides which buttons to show.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        isCancelable = true
        val itemView = LayoutInflater.from(context).inflate(R.layout.dialog_share_post, null)
        // The instance is not kept; its init block does all the visibility setup and click wiring
        // on itemView as a side effect.
        ViewHolder(itemView)
        builder.setView(itemView)
        // show() both creates and displays the AlertDialog before it is returned.
        return builder.show()
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
        /**
         * initView runs before the hideImageShare check below, so that check can hide the
         * generate-image button even where initView left it visible.
         */
        init {
            initView(itemView)
            // Every button goes to the same onClickListener, which dismisses first and then picks
            // the action by view id.
            itemView.findViewById<TextView>(R.id.tv_share_wx).setOnClickListenerProV2(onClickListener)
            itemView.findViewById<TextView>(R.id.tv_share_wx_circle)
                .setOnClickListenerProV2(onClickListener)
            itemView.findViewById<TextView>(R.id.tv_share_weibo).setOnClickListenerProV2(onClickListener)
            itemView.findViewById<TextView>(R.id.tv_to_image).setOnClickListenerProV2(onClickListener)
            itemView.findViewById<TextView>(R.id.tv_copy_link).setOnClickListenerProV2(onClickListener)
            itemView.findViewById<TextView>(R.id.tv_gift_card).setOnClickListenerProV2(onClickListener)
            itemView.findViewById<TextView>(R.id.tv_to_top).setOnClickListenerProV2(onClickListener)
            itemView.findViewById<TextView>(R.id.tv_essence).setOnClickListenerProV2(onClickListener)
            itemView.findViewById<TextView>(R.id.tv_change_topic).setOnClickListenerProV2(onClickListener)
            itemView.findViewById<TextView>(R.id.tv_collect).setOnClickListenerProV2(onClickListener)
            itemView.findViewById<TextView>(R.id.tv_report).setOnClickListenerProV2(onClickListener)
            itemView.findViewById<TextView>(R.id.tv_back_list).setOnClickListenerProV2(onClickListener)
            itemView.findViewById<TextView>(R.id.tv_delete).setOnClickListenerProV2(onClickListener)
            itemView.findViewById<TextView>(R.id.tv_edit).setOnClickListenerProV2(onClickListener)
            itemView.findViewById<TextView>(R.id.tv_font_size).setOnClickListenerProV2(onClickListener)
            itemView.findViewById<TextView>(R.id.tv_transpond).setOnClickListenerProV2(onClickListener)
            itemView.findViewById<TextView>(R.id.tv_cancel).setOnClickListenerProV2(onClickListener)
            if(hideImageShare){
                itemView.findViewById<TextView>(R.id.tv_to_image).gone()
            }


            // These two toggles expand or collapse the cash-back detail text and are installed
            // even when the earn row stays hidden; the branch below installs the same toggle
            // again.
            itemView.findViewById<TextView>(R.id.tv_share_earn).setOnClickListener {
                val detailView = itemView.findViewById<TextView>(R.id.tv_share_earn_detail)
                detailView.visibility = if (detailView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
            itemView.findViewById<ImageView>(R.id.iv_open_earn_detail).setOnClickListener {
                val detailView = itemView.findViewById<TextView>(R.id.tv_share_earn_detail)
                detailView.visibility = if (detailView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
            //开通邀请返现且已登录时显示返现信息
            if (circleInfoB?.openInviteCashBack == 1 && (UserCenter.userInfo?.uid ?: 0) != 0) {
                // Reached only when the circle has invite cash-back turned on and a user with a
                // non-zero uid is logged in; a null userInfo counts as uid 0.
                itemView.findViewById<ImageView>(R.id.iv_open_earn_detail).visible()
                itemView.findViewById<TextView>(R.id.tv_share_earn).visible()
                // circleInfoB cannot be null here, because the condition above compared its
                // openInviteCashBack with 1.
                val earnText = "推荐好友加入赚 ${circleInfoB!!.cashbackFee}元"
                itemView.findViewById<TextView>(R.id.tv_share_earn).text = earnText
                // Colours from the first space to the end, which is the amount: with cashbackFee
                // 10 the text ends in " 10元", and that suffix is dyed.
                itemView.findViewById<TextView>(R.id.tv_share_earn)
                    .dye(earnText.indexOf(" "), earnText.length, R.color.colorFA3232)
                // The detail text shows fee minus discountFee, e.g. fee 99.00 and discountFee
                // 30.00 give "69.00". A null fee or an empty discountFee counts as 0.00.
                val minusFee = BigDecimal.valueOf(circleInfoB?.fee ?: 0.00)
                    .subtract(circleInfoB?.discountFee?.toBigDecimalOrNull() ?: BigDecimal.ZERO).toString()
                // Uses minusFee from above and the same cashbackFee shown on the earn row.
                itemView.findViewById<TextView>(R.id.tv_share_earn_detail).text =
                    "圈主已开通 #邀请返现#，好友通过你的分享打开链接加入小红圈，他将获得 ${minusFee}元 的限时特价，同时你将获得 ${circleInfoB?.cashbackFee}元 赏金。"
                itemView.findViewById<TextView>(R.id.tv_share_earn).setOnClickListener {
                    val detailView = itemView.findViewById<TextView>(R.id.tv_share_earn_detail)
                    detailView.visibility = if (detailView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                }
                itemView.findViewById<ImageView>(R.id.iv_open_earn_detail).setOnClickListener {
                    val detailView = itemView.findViewById<TextView>(R.id.tv_share_earn_detail)
                    detailView.visibility = if (detailView.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                }
            }
        }
    }

    /**
     * dismiss() runs first for every clicked view, so even a button with no case below (gift card,
     * transpond, cancel) closes the dialog. With postItem null nothing else runs,
     * because the whole when sits inside postItem?.run.
     */
    private val onClickListener: (View) -> Unit = {
        dismiss()
        postItem?.run {
            // Here it is the clicked View from the outer lambda, and this is the run receiver, the
            // non-null postItem at click time; every listener below receives that non-null post.
            when (it.id) {
                // Each share entry goes through share(), which checks allowShare first and, when a
                // post share is banned, shows a toast instead of calling the listener.
                R.id.tv_share_wx -> {
                    share {
                        onShareActionListener?.shareToFriend(this)
                    }
                }
                R.id.tv_share_wx_circle -> {
                    share {
                        onShareActionListener?.shareToCircle(this)
                    }
                }
                R.id.tv_share_weibo -> {
                    share {
                        onShareActionListener?.shareToWeibo(this)
                    }
                }
                R.id.tv_to_image -> {
                    share {
                        onShareActionListener?.shareToGenerateImage(this)
                    }
                }
                R.id.tv_copy_link -> {
                    share {
                        onShareActionListener?.copyLink(this)
                    }
                }

                // Post actions skip allowShare; with onPostActionListener null the tap only closes
                // the dialog.
                R.id.tv_to_top -> {
                    onPostActionListener?.top(this)
                }
                R.id.tv_essence -> {
                    onPostActionListener?.select(this)
                }
                R.id.tv_change_topic -> {
                    onPostActionListener?.changeTopic(this)
                }
                R.id.tv_collect -> {
                    onPostActionListener?.collect(this)
                }
                R.id.tv_report -> {
                    onPostActionListener?.report(this)
                }
                R.id.tv_back_list -> {
                    onPostActionListener?.block(this)
                }
                R.id.tv_delete -> {
                    onPostActionListener?.delete(this)
                }
                R.id.tv_edit -> {
                    onPostActionListener?.edit(this)
                }
                // Font size is the only entry handled inside this dialog rather than through a
                // listener.
                R.id.tv_font_size -> FontSettingDialog().show(context!!)
            }
        }
    }

    /**
     * Sets the visible buttons in two passes, first by menu type and then by shareType, so the
     * second pass can override the first: a CIRCLE share hides edit even after initNormalPostView
     * showed it to the post's author.
     */
    private fun initView(itemView: View) {
        when (type) {
            TYPE_ONLY_SHARE -> {//只显示分享
                itemView.findViewById<HorizontalScrollView>(R.id.vg_function).gone()//去掉功能
                initShareView(itemView)//获取分享菜单
            }
            TYPE_ONLY_FUNCTION->{//只显示功能
                itemView.findViewById<HorizontalScrollView>(R.id.vg_share).gone()//去掉分享
                itemView.findViewById<View>(R.id.view_divide_line).gone()
                initPostOprationView(itemView)
            }
            else -> {
                initPostOprationView(itemView)//功能菜单
                initShareView(itemView)//分享菜单

            }
        }
        // Circle and product shares never offer editing.
        if(shareType == SHARE_TYPE.CIRCLE|| shareType == SHARE_TYPE.PRODUCT){//圈子和商品分享
            hideAllViews(itemView.findViewById<TextView>(R.id.tv_edit))
        }
        if(shareType == SHARE_TYPE.CIRCLE){//圈子分享
            // The gift card appears only when giftCardStatus equals 1; with circleInfoB null it
            // keeps its layout visibility.
            if(circleInfoB!=null&&circleInfoB!!.giftCardStatus == 1){//开通了礼品卡才能使用显示礼品卡功能
                itemView.findViewById<TextView>(R.id.tv_gift_card).visible()
            }
        }
        if(shareType == SHARE_TYPE.POST){//帖子分享
            // Long-text posts, with isLongText 1, lose the edit button even for their author.
            if(postItem!= null && postItem!!.isLongText == 1){//长文时不能编辑
                itemView.findViewById<TextView>(R.id.tv_edit).gone()
            }
        }
        // System notices drop the generate-image and weibo targets.
        if(shareType == SHARE_TYPE.SYSTEM_NOTICE){//系统消息分享
            itemView.findViewById<TextView>(R.id.tv_to_image).gone()
            itemView.findViewById<TextView>(R.id.tv_share_weibo).gone()
        }
    }

    /**
     * Only adjusts the share row: transpond is shown only when postItem is set and its
     * forwardContentInfo is null.
     */
    private fun initShareView(itemView: View) {
        if (!showGenerateImage) {
            itemView.findViewById<TextView>(R.id.tv_to_image).gone()
        }
        if(postItem != null) {
            if (postItem!!.forwardContentInfo == null) {//帖子自身被转发，不能再转发
                itemView.findViewById<TextView>(R.id.tv_transpond).visible()
            }
        }
    }

    /**
     * Needs a non-null postItem: type 1 gets the normal post menu, and every other type value, 0
     * included, gets the question-and-answer menu.
     */
    private fun initPostOprationView(itemView: View) {
        initCommonPostView(itemView)//初始化默认的界面
        //如果是ask
        when (postItem!!.type) {
            1 -> initNormalPostView(itemView)//初始化帖子界面
            else -> initAskPostView(itemView)//初始化问答界面
        }
    }

    private fun initCommonPostView(itemView: View) {
        // Shows the font-size button in every function menu; a null post also triggers dismiss().
        if (postItem == null) {
            dismiss()
        }
        itemView.findViewById<TextView>(R.id.tv_font_size).visible()
    }

    /**
     * Menu for a reply in a question post, chosen by isPersonal and then replyStatus; it reads
     * UserCenter.userInfo with !!, so it expects a logged-in user wherever it reaches an ownership
     * check.
     */
    private fun initAskPostView(itemView: View) {
        //如果是私密回复
        when (postItem!!.isPersonal) {
            // Private reply: only delete and, for the reply's author, edit are shown, and the
            // whole share row is hidden.
            1 -> {
                val userInfo = UserCenter.userInfo
                //和当前登陆用户一致
                if (postItem!!.replyUid == userInfo!!.uid) {
                    itemView.findViewById<TextView>(R.id.tv_edit).visible()
                }
                itemView.findViewById<HorizontalScrollView>(R.id.vg_share).gone()
                //是删除自己回复
                itemView.findViewById<TextView>(R.id.tv_delete).visible()
            }
            else -> {
                //审核不通过
                if (postItem!!.replyStatus == 0) {
                    // With replyStatus 0 the reply can only be deleted, so both the share row and
                    // its divider line are removed.
                    itemView.findViewById<TextView>(R.id.tv_delete).visible()
                    itemView.findViewById<HorizontalScrollView>(R.id.vg_share).gone()
                    itemView.findViewById<View>(R.id.view_divide_line).gone()
                } else {
                    val userInfo = UserCenter.userInfo
                    //收藏
                    showItemWithSelect(
                        itemView.findViewById<TextView>(R.id.tv_collect),
                        postItem!!.isCollect == 1, "取消收藏", "收藏"
                    )
                    //编辑
                    if (postItem!!.replyUid == userInfo!!.uid) {
                        itemView.findViewById<TextView>(R.id.tv_edit).visible()
                    }
                    when {
                        // Branches are tried in order, so an admin who also wrote the question
                        // gets the admin set. For example, an admin viewing another member's reply
                        // sees essence, top, report and delete, plus block unless ROLE.isAdmin
                        // accepts replyRole as an integer; replyRole must be present.
                        ROLE.isAdmin(circleInfoB?.userRole) -> { //如果是管理员
                            //精华
                            showItemWithSelect(
                                itemView.findViewById<TextView>(R.id.tv_essence),
                                postItem!!.isGood == 1,
                                "取消精华", "设为精华"
                            )
                            //置顶
                            showItemWithSelect(
                                itemView.findViewById<TextView>(R.id.tv_to_top),
                                postItem!!.isTop == 1,
                                "取消置顶", "设为置顶"
                            )
                            //不是自己回复的
                            if (postItem!!.replyUid != userInfo.uid) {
                                //管理员回复的不拉黑用户
                                if (!ROLE.isAdmin(postItem!!.replyRole!!.toInt())) {
                                    //拉黑
                                    itemView.findViewById<TextView>(R.id.tv_back_list).visible()
                                }
                                //举报
                                itemView.findViewById<TextView>(R.id.tv_report).visible()
                            }
                            //删除
                            itemView.findViewById<TextView>(R.id.tv_delete).visible()
                        }
                        // A non-admin who wrote the question sees only delete here, on top of
                        // collect and, if they wrote the reply, edit.
                        postItem!!.uid == userInfo.uid -> { //自己发的问答可以删除
                            itemView.findViewById<TextView>(R.id.tv_delete).visible()
                        }
                        else -> {
                            //等不是自己的回复 或者登陆用户 可以举报
                            itemView.findViewById<TextView>(R.id.tv_report).visible()
                        }
                    }
                }
            }
        }
    }

    /**
     * Everyone gets the collect toggle, then the first matching branch adds admin tools, author
     * tools or report. Only the author branch checks userInfo for null, so a logged-out non-admin
     * falls through to report.
     */
    private fun initNormalPostView(itemView: View) {
        val userInfo = UserCenter.userInfo
        //收藏
        showItemWithSelect(
            itemView.findViewById<TextView>(R.id.tv_collect),
            postItem!!.isCollect == 1, "取消收藏", "收藏"
        )
        when {
            //管理员操作
            ROLE.isAdmin(circleInfoB?.userRole) -> {
                //精华
                showItemWithSelect(
                    itemView.findViewById<TextView>(R.id.tv_essence),
                    postItem!!.isGood == 1, "取消精华", "设为精华"
                )
                //置顶
                showItemWithSelect(
                    itemView.findViewById<TextView>(R.id.tv_to_top),
                    postItem!!.isTop == 1, "取消置顶", "设为置顶"
                )

                // Change topic is offered only to admins, and only when the caller passed
                // showMoveTopic as true.
                if (showMoveTopic) {
                    itemView.findViewById<TextView>(R.id.tv_change_topic).visible()
                }
                //不是自己回复的
                if (postItem!!.uid != userInfo!!.uid) {
                    //不是设置的管理员 才可以拉黑他
                    if (!ROLE.isAdmin(postItem!!.role)) {
                        //拉黑用户
                        itemView.findViewById<TextView>(R.id.tv_back_list).visible()
                    }//举报
                    itemView.findViewById<TextView>(R.id.tv_report).visible()
                }
                // An admin who wrote the post gets edit and delete but neither report nor block,
                // because the check above excludes their own post.
                if (postItem!!.uid == userInfo.uid) {//修改自己帖子
                    itemView.findViewById<TextView>(R.id.tv_edit).visible()
                }
                //删除
                itemView.findViewById<TextView>(R.id.tv_delete).visible()
            }
            //自己的帖子
            userInfo != null && postItem!!.uid == userInfo.uid -> {
                //删除
                itemView.findViewById<TextView>(R.id.tv_delete).visible()
                //编辑
                itemView.findViewById<TextView>(R.id.tv_edit).visible()
            }
            else -> {
                //举报
                itemView.findViewById<TextView>(R.id.tv_report).visible()
            }
        }
    }

    /**
     * Returns false only for a POST share in a circle whose banShare is 1; a null circleInfoB or
     * any other shareType allows sharing.
     */
    private fun allowShare(): Boolean {
        if(shareType == SHARE_TYPE.POST){
            if (circleInfoB != null && circleInfoB!!.banShare == 1) {
                return false
            }
        }
        return true
    }

    /**
     * Shows a toggle-style button and marks it selected with matching text: isGood 1 gives a
     * selected "取消精华" button, and any other value gives an unselected "设为精华".
     */
    private fun showItemWithSelect(
        view: TextView,
        isSelect: Boolean,
        selectTxt: String,
        unselectTxt: String
    ) {
        view.visible()
        view.isSelected = isSelect
        view.text = if (isSelect) selectTxt else unselectTxt
    }

    /**
     * Returns true only when circleInfoB is set and isPromptExpire is 0 or 1. With null or 2, both
     * checks pass, so it shows the renewal toast and returns false; 0 fails the first check and 1
     * fails the second, so both return true.
     */
    internal fun checkCommentPermission(): Boolean {
        if (circleInfoB == null || circleInfoB?.isPromptExpire != 0) {
            if (circleInfoB == null || circleInfoB?.isPromptExpire != 1) {
                toastFail(context, "续费后才能参与圈内互动")
                return false
            }
        }
        return true
    }

    /**
     * Passes the postItem field, possibly null, to action; the click handler's lambdas pass their
     * non-null run receiver to the listener.
     */
    internal fun share(action: (PostItemB?) -> Unit) {
        if (allowShare()) {
            action(postItem)
        } else {
            toast(context, "该圈子已关闭主题分享功能")
        }
    }

    /**
     * Post actions the host carries out; each method gets the non-null post set when the button
     * was tapped, and is called after the dialog has been dismissed.
     */
    interface OnPostOperationListener {
        fun top(postItem: PostItemB)
        fun select(postItem: PostItemB)// add or cancel
        fun changeTopic(postItem: PostItemB)
        fun collect(postItem: PostItemB)
        fun report(postItem: PostItemB)
        fun block(postItem: PostItemB)
        fun delete(postItem: PostItemB)
        fun edit(postItem: PostItemB)

    }

    /**
     * Share callbacks reached only through share(), so none runs for a POST share in a circle that
     * bans sharing; the parameter is nullable to match share()'s action type.
     */
    interface OnShareActionListener {
        fun shareToFriend(postItem: PostItemB?)
        fun shareToCircle(postItem: PostItemB?)
        fun shareToWeibo(postItem: PostItemB?)
        fun shareToGenerateImage(postItem: PostItemB?)
        fun copyLink(postItem: PostItemB?)
    }

}
