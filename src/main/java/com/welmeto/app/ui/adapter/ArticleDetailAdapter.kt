/*
 * Binds the header row of a post detail list from the inherited headerData, circleInfoB and
 * commentCnt. A full bind fills the author, the title, the web-rendered body, badges, the like
 * strip, the reward, sort, topic and share controls. A payload bind refreshes only the text parts
 * and the comment count. The body WebView loads the render page once per view, and the
 * ArticleDisplayActionHelper created right after loadUrl injects the post HTML when that page
 * finishes. The webView and displayActionHelper fields stay null until that first setContent call,
 * so font-size changes before it reach only the title.
 */
package com.welmeto.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.google.gson.JsonParser
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.view.widget.MultiplyStateView
import com.welmeto.app.R
import com.welmeto.app.ktx.dyeByUserRole
import com.welmeto.app.ktx.getCurrentFontSize
import com.welmeto.app.ktx.initWebView
import com.welmeto.app.ktx.loadAvatar
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.ui.activity.CircleDetailActivity
import com.welmeto.app.ui.popupwindow.CommentListSortPopupWindow
import com.welmeto.app.ui.view.FontSizeTextView
import com.welmeto.app.utils.AppLinkHelper
import com.welmeto.app.utils.ArticleDisplayActionHelper
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.utils.WebStatics
import com.welmeto.app.view.widget.WaterMarkDrawable
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

/**
 * 帖子适配
 */
class ArticleDetailAdapter(mContext: Context,
                           onSubmitRewardListener: (String, String, () -> Unit) -> Unit,
                           onSelectSortListener: (Int) -> Unit,
                           canEnterCircle: Boolean): BasePostDetailAdapter(mContext, onSubmitRewardListener, onSelectSortListener,canEnterCircle) {


    /**
     * Wraps the header view in a plain holder; itemView is asserted non-null, so a null view
     * throws here.
     */
    protected override fun getHeaderHolder(itemView: View?): BaseRecyclerViewHolder {
        return BaseRecyclerViewHolder(itemView!!)
    }

    /**
     * Callback the host implements to open the list of users who liked a post, keyed by the post's
     * cid.
     */
    interface OnItemActionClickListener {
        fun likeList(cid:Int)
    }
    /**
     * When left null, taps on the like strip do nothing.
     */
    var onItemActionClickListener:ArticleDetailAdapter.OnItemActionClickListener?=null

    override fun getHeaderLayoutRes(): Int {
        return R.layout.list_article_header
    }

    /**
     * Created in setContent right after loadUrl and kept across binds; null before that, so the
     * renderHtml and changeFontSize calls are skipped.
     */
    private var displayActionHelper : ArticleDisplayActionHelper? = null
    /**
     * Set to the body WebView on its first initialisation so the owner can reach it; later binds
     * of the same view do not reassign it.
     */
    var webView : WebView? = null

    /**
     * Full bind: hidden when headerData is null. For a post with isDel == 1 only the empty state
     * is shown and all content binding is skipped, yet setFontSize still runs in both cases.
     */
    override fun headerViewChange(holder:BaseRecyclerViewHolder){
        val item = headerData
        if (item!=null){
            holder.itemView.visible()
        }else{
            holder.itemView.gone()
        }
        item?.let {
            if(it.isDel==1){//帖子是否被禁止
                holder.itemView.findViewById<MultiplyStateView>(R.id.mMultiStateView).viewState = MultiplyStateView.VIEW_STATE_EMPTY
            }else{
                holder.itemView.findViewById<MultiplyStateView>(R.id.mMultiStateView).viewState = MultiplyStateView.VIEW_STATE_CONTENT
                val circleInfo = this.circleInfoB
                // Watermark drawable only when the circle's watermarkStatus is 1; the white
                // background is set explicitly so a recycled view does not keep an old watermark.
                if (circleInfo != null
                        && circleInfo.watermarkStatus == 1) {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.cl_article_content).background = WaterMarkDrawable()
                } else {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.cl_article_content).setBackgroundColor(Color.WHITE)
                }
                showAuthor(holder,it)
                showText(holder.itemView,it)
                showRoleTag(it,holder)
                initReward(it,holder)
                initSortView(it,holder)
                initTopicTag(it,holder)
                val ivShareImage = holder.itemView.findViewById<ImageView>(R.id.iv_share_image)
                val ivShareWechat = holder.itemView.findViewById<ImageView>(R.id.iv_share_wechat)
                val ivShareWechatCircle = holder.itemView.findViewById<ImageView>(R.id.iv_share_wechat_circle)
                val ivShareWeibo = holder.itemView.findViewById<ImageView>(R.id.iv_share_weibo)
                initShareBtn(ivShareImage, ivShareWechat, ivShareWechatCircle, ivShareWeibo,it)
                holder.itemView.findViewById<TextView>(R.id.tv_comment_cnt).text = commentCnt.toString()
                // Assigned only for a post that is not deleted, so a deleted post leaves any
                // earlier value in place.
                headerView = holder.itemView
            }
            setFontSize(holder)
        }
    }

    /**
     * Payload bind: redoes showText and the comment count only; author, badges, reward, sort,
     * topic and share views keep their earlier binding.
     */
    override fun headerViewChangeWithPlayLoads(holder: BaseRecyclerViewHolder) {
        val item = headerData
        if (item!=null){
            holder.itemView.visible()
        }else{
            holder.itemView.gone()
        }
        item?.let {
            showText(holder.itemView,it)
            holder.itemView.findViewById<TextView>(R.id.tv_comment_cnt).text = commentCnt.toString()
        }
    }

    /**
     * The label comes from the locally stored sort type; a type matching none of the four
     * constants gives an empty label.
     */
    private fun initSortView(item: PostItemB,headerHolder: BaseRecyclerViewHolder){
        val mSelectedSort: String?
        val sortType = RepositoryFactory.local().localMiscRepository().getCommentSortType()
        mSelectedSort = when(sortType){
            CommentListSortPopupWindow.COMMENT_SORT_TYPE.BY_TIME.type -> "默认评论"
            CommentListSortPopupWindow.COMMENT_SORT_TYPE.BY_GOOD.type -> "热门排序"
            CommentListSortPopupWindow.COMMENT_SORT_TYPE.BY_TIME_REVERSE.type -> "最新评论"
            CommentListSortPopupWindow.COMMENT_SORT_TYPE.BY_MASTER_REPLY.type -> "圈主回复"
            else -> {
                ""
            }
        }
        headerHolder.itemView.findViewById<TextView>(R.id.tv_select_sort).text = mSelectedSort
        headerHolder.itemView.findViewById<TextView>(R.id.tv_select_sort).setOnClickListener {
            val location = IntArray(2)
            it.getLocationOnScreen(location)
            // Screen y of the label's bottom edge; a label drawn at y = 400 with height 48 passes
            // 448, which the host receives to place the sort popup.
            val marginTop = location[1] + it.measuredHeight

            onSelectSortListener.invoke(marginTop)
        }
    }

    /**
     * Because setContent initialises the WebView only once, repeated calls here refresh the title,
     * time, tags and likes but keep the body already rendered.
     */
    private fun showText(itemView:View,item: PostItemB){
        itemView.findViewById<FontSizeTextView>(R.id.tv_title).text = item.title
        setContent(itemView,item)
        // With a readCnt of 12 this reads "time · 12已读"; with a null readCnt only the time string
        // is shown.
        itemView.findViewById<TextView>(R.id.tv_time).text = if(item.readCnt!=null) item.postTimeStr + " · " + item.readCnt + "已读" else "${item.postTimeStr}"
        if (item.isGood == 1) {
            itemView.findViewById<TextView>(R.id.tv_tag_selection).visible()
        } else {
            itemView.findViewById<TextView>(R.id.tv_tag_selection).gone()
        }
        if (item.isTop != null && item.isTop == 1) {
            itemView.findViewById<TextView>(R.id.tv_tag_top).visible()
        } else {
            itemView.findViewById<TextView>(R.id.tv_tag_top).gone()
        }
        // 显示点赞列表
        if (item.likeList.isNotEmpty()){
            itemView.findViewById<ConstraintLayout>(R.id.cl_likes).visible()
            // The like text always starts with six spaces, and the empty case resets it to the
            // same six spaces.
            val sb = StringBuilder("      ")
            // Only names with index 0 to 9 are appended; a separator follows each of them unless
            // its index is the last index of the full like list.
            item.likeList.forEachIndexed { index, likeCell ->
                if (index < 10) {
                    sb.append(likeCell.nickname)
                    if(index != item.likeList.size-1){
                        sb.append("，")
                    }
                }
            }
            // When likeLong is 1 the total likeCnt is added, e.g. "等 25位点赞", since the names shown
            // may be fewer than the total.
            if(item.likeLong == 1){
                sb.append("等 "+ item.likeCnt+"位点赞")
            }
            itemView.findViewById<TextView>(R.id.tv_likes).text = sb.toString()
        } else {
            itemView.findViewById<ConstraintLayout>(R.id.cl_likes).gone()
            itemView.findViewById<TextView>(R.id.tv_likes).text = "      "
        }
        // The listener is set whether or not the strip is visible, and it passes the cid of the
        // item from this bind.
        itemView.findViewById<ConstraintLayout>(R.id.cl_likes).setOnClickListenerPro {
            //点赞的人列表
            onItemActionClickListener?.likeList(item.cid)
        }
    }

    /**
     * Runs the setup only while the WebView has no URL, that is, on the first bind of this view;
     * the page callback keeps the item from that bind.
     */
    private fun setContent(itemView: View,item:PostItemB){
        //WebView的Content赋值
        if(itemView.findViewById<WebView>(R.id.webView).url == null || itemView.findViewById<WebView>(R.id.webView).url.isEmpty()){
            itemView.findViewById<WebView>(R.id.webView).initWebView()
            webView = itemView.findViewById<WebView>(R.id.webView)
            itemView.findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient(){
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Body size is one of 20, 18 or 16 chosen by getCurrentFontSize from the
                    // current font setting.
                    displayActionHelper?.renderHtml(item.content,getCurrentFontSize(mContext,20F,18F,16F))

                    itemView.findViewById<WebView>(R.id.webView).run {
                        val params = this.layoutParams
                        // Switching to WRAP_CONTENT lets the WebView grow to the height of the
                        // injected HTML.
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        layoutParams = params
                    }

                    // After 100 ms the placeholder is hidden and the title's top is linked to the
                    // WebView's bottom with a 15 dp margin, rearranging the content constraints.
                    Handler().postDelayed({
                        itemView.findViewById<View>(R.id.view_place_holder).gone()
                        val constraintSet = ConstraintSet()
                        constraintSet.clone(itemView.findViewById<ConstraintLayout>(R.id.cl_article_content))
                        constraintSet.connect(R.id.tv_title,ConstraintSet.TOP,R.id.webView,ConstraintSet.BOTTOM, dip2px(mContext,15F))
                        constraintSet.applyTo(itemView.findViewById<ConstraintLayout>(R.id.cl_article_content))
                    },100)
                }

                // Every link the page tries to open goes to AppLinkHelper; returning true stops
                // the WebView from loading it itself.
                override fun shouldOverrideUrlLoading(webView: WebView?, url: String): Boolean {
                    AppLinkHelper.getInstance().receiveAppLink(mContext, url)
                    return true
                }
            }

            val circleInfo = this.circleInfoB
            // With copyStatus 1 long presses are consumed and only show a toast, so the WebView
            // gets no long press to start selection.
            if (circleInfo != null && circleInfo.copyStatus == 1) {
                itemView.findViewById<WebView>(R.id.webView).setOnLongClickListener {
                    toast(mContext, "圈子已开启内容保护，无法复制圈子内容")
                    true
                }
            }

            // JS 内部调用的Bridge
            itemView.findViewById<WebView>(R.id.webView).addJavascriptInterface(AndroidNativeProxy(), "RRJSBridge")
            // loadUrl returns before the page loads, so the helper assigned on the next line
            // exists by the time onPageFinished calls renderHtml.
            itemView.findViewById<WebView>(R.id.webView).loadUrl(WebStatics.getArticleRenderPage())
            displayActionHelper = ArticleDisplayActionHelper(itemView.findViewById<WebView>(R.id.webView))
        }

    }

    /**
     * js调用android的桥梁类
     */
    inner class AndroidNativeProxy {

        // 预览图片
        @JavascriptInterface
        fun previewImage(imageJson: String) {
            // Page script sends a JSON object with an integer "index" and a "urls" array of
            // strings; malformed JSON or missing keys throw here. The host context is cast to
            // Activity to open the preview.
            val json = JsonParser().parse(imageJson).asJsonObject
            val index = json["index"].asInt
            val urls = json.getAsJsonArray("urls").map { it.asString }
            UIHelper.gotoImagePreviewActivity(mContext as Activity, ArrayList(urls), index)
        }
    }

    /**
     * When type is not 1 and replyStatus is nonzero the badge follows the string replyRole ("0"
     * owner image, "2" guest image); otherwise it follows the numeric role with the same 0 and 2
     * mapping. Any other value hides the badge.
     */
    private fun showRoleTag(item: PostItemB,viewHolder: BaseRecyclerViewHolder){
        if(item.type != 1 && item.replyStatus!=0){//被回复的用户是无痕人或者话唠或者圈主
            viewHolder.itemView.findViewById<ImageView>(R.id.iv_role_tag).visible()
            if("0".equals(item.replyRole)){//被回复人是圈主
                viewHolder.itemView.findViewById<ImageView>(R.id.iv_role_tag).visible()
                viewHolder.itemView.findViewById<ImageView>(R.id.iv_role_tag).setImageResource(R.drawable.circle_detail_post_tag_owner)
            }else if("2".equals(item.replyRole)){//被回复人是话唠
                viewHolder.itemView.findViewById<ImageView>(R.id.iv_role_tag).visible()
                viewHolder.itemView.findViewById<ImageView>(R.id.iv_role_tag).setImageResource(R.drawable.circle_detail_post_tag_guest)
            }
            else{
                viewHolder.itemView.findViewById<ImageView>(R.id.iv_role_tag).gone()
            }
        }else{//普通人或圈主
            if(item.role == 0){
                viewHolder.itemView.findViewById<ImageView>(R.id.iv_role_tag).visible()
                viewHolder.itemView.findViewById<ImageView>(R.id.iv_role_tag).setImageResource(R.drawable.circle_detail_post_tag_owner)
            }else if(2==item.role){
                viewHolder.itemView.findViewById<ImageView>(R.id.iv_role_tag).visible()
                viewHolder.itemView.findViewById<ImageView>(R.id.iv_role_tag).setImageResource(R.drawable.circle_detail_post_tag_guest)
            }else{
                viewHolder.itemView.findViewById<ImageView>(R.id.iv_role_tag).gone()
            }
        }
    }

    /**
     * openReward 0 hides the section and returns before any listener is set. Otherwise the post's
     * uid is compared with the logged-in user's uid, which is asserted non-null, and isReward
     * chooses between the other two cases.
     */
    private fun initReward(item: PostItemB, headerHolder: BaseRecyclerViewHolder) {
        if (item.openReward == 0) {
            headerHolder.itemView.findViewById<LinearLayout>(R.id.cl_reward).gone()
            return
        } else {
            headerHolder.itemView.findViewById<LinearLayout>(R.id.cl_reward).visible()
        }

        //打赏开通,分三种情况
        if (item.uid == UserCenter.getUserInfo()!!.uid) {
            initMyselfReward(item, headerHolder.itemView)

        } else {
            if (item.isReward == 1) {
                initIsReward(item, headerHolder.itemView)
            } else {
                initUnReward(item, headerHolder.itemView)
            }
        }
        // The count text and the member row both open the reward list for this post's cid.
        headerHolder.itemView.findViewById<TextView>(R.id.tv_reward_count).setOnClickListener {
            UIHelper.gotoArticleRewardListActivity(mContext as Activity, item.cid)
        }

        headerHolder.itemView.findViewById<ConstraintLayout>(R.id.cl_reward_member).setOnClickListener {
            UIHelper.gotoArticleRewardListActivity(mContext as Activity, item.cid)
        }
    }

    /**
     * A non-null topicInfo is shown as "#" plus its name; a tap builds a PlateB from the topic's
     * id and name and asserts circleInfoB is non-null.
     */
    private fun initTopicTag(item: PostItemB, headerHolder: BaseRecyclerViewHolder) {
        val itemView = headerHolder.itemView
        if(item.topicInfo==null) {
            itemView.findViewById<TextView>(R.id.tv_topic).gone()
        } else {
            itemView.findViewById<TextView>(R.id.tv_topic).visible()
            itemView.findViewById<TextView>(R.id.tv_topic).text = "#"+item.topicInfo!!.name
            itemView.findViewById<TextView>(R.id.tv_topic).setOnClickListener {
                UIHelper.gotoTopicDetailActivity(itemView.context,circleInfoB!!, PlateB(item.topicInfo!!.id,item.topicInfo!!.name))
            }
        }
    }

    private fun showAuthor(holder: BaseRecyclerViewHolder,item: PostItemB){
        val itemView = holder.itemView
        // 显示作者信息, 点击后进入用户主页
        itemView.findViewById<ImageView>(R.id.iv_avatar).loadAvatar(item.photoUrl,R.drawable.me_bg_avatar)
        // isDoing is local to each bind, so the 600 ms tap guard belongs to the listener created
        // here; the timer clears it later on an RxJava scheduler.
        var isDoing = false
        itemView.findViewById<ImageView>(R.id.iv_avatar).setOnClickListener {
            if (isDoing) return@setOnClickListener
            UIHelper.gotoPublishListOthersActivity(mContext,gid,item.uid)
            isDoing = true
            Observable.timer(600, TimeUnit.MILLISECONDS)
                    .subscribe {
                        isDoing = false
                    }
        }
        itemView.findViewById<TextView>(R.id.tv_name).dyeByUserRole(item.role)
        itemView.findViewById<TextView>(R.id.tv_name).text = item.nickname
        // The circle entry is only made visible when canEnterCircle is true; nothing here hides it
        // when false.
        if(canEnterCircle){
            itemView.findViewById<LinearLayout>(R.id.ll_enter_circle).visible()
            itemView.findViewById<TextView>(R.id.tv_circle_name).text = circleInfoB?.name
            itemView.findViewById<LinearLayout>(R.id.ll_enter_circle).setOnClickListener {
                UIHelper.gotoCircleDetailActivity(mContext, this.circleInfoB!!.gid,CircleDetailActivity.IntoType.NORMAL)
            }
        }
    }

    /**
     * Sends the helper a body size (20, 18 or 16) and a second size (24, 22 or 20), then has the
     * title apply the current setting.
     */
    private fun setFontSize(holder: BaseRecyclerViewHolder){
        displayActionHelper?.changeFontSize(getCurrentFontSize(mContext,20F,18F,16F), getCurrentFontSize(mContext,24F,22F,20F))
        holder.itemView.findViewById<FontSizeTextView>(R.id.tv_title).fontSizeSettingChange()
    }

}
