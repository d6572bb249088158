/*
 * Binds one PostItemB into a post list item. It fills in the body text, the question and answer
 * layout, the image grids, the file attachments, the long-article preview, the forwarded-post card
 * and the topic tag. The init block attaches the two image grids and the file list to adapters
 * once, and those adapters are reused on every bind. initPostItemContent then runs the show steps
 * in a fixed order. Later steps read or override what earlier ones did to tv_content: forwarded
 * images append a link to its text, and showArticle resets its visibility, colour and maxLines.
 */
package com.welmeto.app.ui.adapter.viewholder

import android.app.Activity
import android.content.Context
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.universalib.ktx.BaseClickSpan
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.fromHtmlPro
import com.pelvovel.universalib.ktx.getScreenWidth
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.heightLightTextByHtml
import com.pelvovel.universalib.ktx.isGifUrl
import com.pelvovel.universalib.ktx.loadAutoUrlWithoutCompress
import com.pelvovel.universalib.ktx.setViewLayoutParams
import com.pelvovel.universalib.ktx.setWidth
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.pelvovel.universalib.utils.CenterAlignImageSpan
import com.welmeto.app.R
import com.welmeto.app.ktx.linkByUrlWithSpan
import com.welmeto.app.origin.vml.ImaegGridDecoration
import com.welmeto.app.ui.adapter.PostFileListAdapter
import com.welmeto.app.ui.adapter.PostImageGridV2Adapter
import com.welmeto.app.ui.view.FontSizeTextView
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.dialog.AudioPlayerView
import com.welmeto.app.view.widget.TranspondView
import com.welmeto.app.view.widget.layout.GridLayoutManager
import com.welmeto.app.view.widget.layout.ViewManageLayout

/**
 * Wraps an already inflated item view rather than extending a RecyclerView holder. canPlayAudio is
 * passed to the audio player in answered questions, and dataList is handed to the file adapter.
 */
class PostItemContentViewHolder(
    val itemView: View,
    private val canPlayAudio: Boolean = true,
    val dataList: ArrayList<PostItemB>
) {

    /**
     * Read at bind time in initTopicTag. If it is still null then, no click listener is attached
     * to the topic tag for that bind.
     */
    var onTopicClickListener: ((PostItemB.TopicInfo) -> Unit)? = null

    val mContext: Context = itemView.context

    /**
     * Backs the main picture grid vml_picure. It is shared by the reply images of question posts
     * and the pictures of ordinary posts.
     */
    var contentImageAdapter = PostImageGridV2Adapter()
    /**
     * Backs the question picture grid vml_ask_picure, which is used only for type 2 posts. Unlike
     * contentImageAdapter, it does not get hideMoreImage set.
     */
    var askImageAdapter = PostImageGridV2Adapter()

    /**
     * Receives the context and the same dataList the holder was built with. The per-post fields
     * are supplied later by showFiles through setPostData.
     */
    var pdfAdapter = PostFileListAdapter(mContext, dataList)

    interface OnItemActionClickListener {
        fun onItemClick(
            item: PostItemB,
            position: Int
        )
    }

    /**
     * Called with the bound item and its position when either tv_content or tv_ask_content is
     * clicked.
     */
    var onActionClickListener: OnItemActionClickListener? = null

    init {
        contentImageAdapter.hideMoreImage = true
        // Starts both grids at 3 columns with 6dp gaps. showImage sets the layout manager and
        // decoration again on every bind, so these are only the defaults until the first bind.
        itemView.findViewById<ViewManageLayout>(R.id.vml_picure).apply {
            setLayoutManager(GridLayoutManager(3))
            setItemDecoration(
                ImaegGridDecoration(
                    3, mContext.dip2px(6f), false
                )
            )
            setAdapter(contentImageAdapter)
        }
        itemView.findViewById<ViewManageLayout>(R.id.vml_ask_picure).apply {
            setLayoutManager(GridLayoutManager(3))
            setItemDecoration(
                ImaegGridDecoration(
                    3, mContext.dip2px(6f), false
                )
            )
            setAdapter(askImageAdapter)
        }
        itemView.findViewById<RecyclerView>(R.id.recyclerView_pdf).apply {
            itemAnimator = DefaultItemAnimator()
            layoutManager = WrapContentLinearLayoutManger(mContext)
            adapter = pdfAdapter
        }
        // Returning false leaves the touch unconsumed, so the view's normal click and long-click
        // handling still receives the event.
        itemView.findViewById<FontSizeTextView>(R.id.tv_content)
            .setOnTouchListener { _, _ -> false }

    }

    /**
     * The order is required. showArticle must run after showTextPost so its maxLines and
     * visibility win, and showImage must run after showTextPost because the forwarded-image link
     * is appended to text that showTextPost has already set. setFontSize runs last on the finished
     * text.
     */
    fun initPostItemContent(
        item: PostItemB,
        position: Int,
    ) {
        itemView.run {
            showTextPost(this, item, position)
            showImage(this, item)
            showFiles(this, item)
            showArticle(this, item)
            showTranspond(this, item)
            initTopicTag(this, item)
            setFontSize(this)
        }
    }

    private fun showTextPost(
        itemView: View,
        item: PostItemB,
        position: Int
    ) {
        itemView.apply {
            // Returning true marks the long press as handled, so nothing else reacts to it on
            // either text view.
            findViewById<FontSizeTextView>(R.id.tv_content).setOnLongClickListener {
                //去除长按
                true
            }
            findViewById<FontSizeTextView>(R.id.tv_ask_content).setOnLongClickListener {
                //去除长按
                true
            }

            showContents(this, item)

            // The closures capture this bind's item and position. Rebinding replaces them, so a
            // click always reports the most recent data.
            findViewById<FontSizeTextView>(R.id.tv_ask_content).setOnClickListener {
                onActionClickListener?.onItemClick(item, position)
            }
            findViewById<FontSizeTextView>(R.id.tv_content).setOnClickListener {
                onActionClickListener?.onItemClick(item, position)
            }

        }
    }

    private fun showContents(
        itemView: View,
        item: PostItemB
    ) {
        itemView.apply {
            //1.隐藏头部问 文字
            findViewById<FontSizeTextView>(R.id.tv_ask_tip).gone()
            //2.隐藏我来答区域
            findViewById<ConstraintLayout>(R.id.cl_answer_area).gone()
            // Every area that only one branch shows is hidden first, so a reused view does not
            // keep the question tip, answer area or audio player from an earlier post. The audio
            // player is shown again only for answered voice replies.
            findViewById<AudioPlayerView>(R.id.audio_player).gone()
            when (item.type) {
                // Type 2 uses the question layout. When fee is non-zero, a highlighted price is
                // prefixed. toInt truncates the fee, so a fee of 9.9 shows as ￥9 and a fee of 0
                // adds nothing. replyStatus 0 selects the unanswered layout.
                2 -> {
                    //展示问 文字 如果replyStatus=0
                    val priceText = if (item.fee != 0f) {
                        " 付费" + "￥${item.fee.toInt()}".heightLightTextByHtml()
                    } else ""
                    if (item.replyStatus == 0) {
                        initUnanswerAsk(
                            itemView,
                            item,
                            priceText
                        )
                    } else {
                        //2.如果replyStats!=0显示我的区域样式
                        intiHaveAnswerAsk(
                            item,
                            itemView,
                            priceText
                        )
                    }
                }
                else -> {
                    showText(
                        item.content,
                        findViewById<FontSizeTextView>(R.id.tv_content),
                        item.isLong,
                        item.forwardContentInfo != null,
                        findViewById(R.id.tv_expand_text)
                    )
                }
            }
        }
    }

    /**
     * Shows the tip line above the body. The line is built as HTML because the price and the reply
     * nickname carry highlight markup. An anonymous post inserts 匿名 before 向. The question itself
     * goes into tv_content through showText.
     */
    private fun initUnanswerAsk(
        itemView: View,
        postItem: PostItemB,
        priceText: String
    ) {

        itemView.apply {
            this.findViewById<FontSizeTextView>(R.id.tv_ask_tip).visible()
            val privacy = if (postItem.isAnonymous == 1) "匿名" else ""
            findViewById<FontSizeTextView>(R.id.tv_ask_tip).text = Html.fromHtml(
                "$priceText ${privacy}向 ${postItem.replyNickname.heightLightTextByHtml()} 提问"
            )
            showText(
                postItem.content,
                findViewById<FontSizeTextView>(R.id.tv_content),
                postItem.isLong, postItem.forwardContentInfo != null,
                findViewById(R.id.tv_expand_text)
            )
        }

    }

    /**
     * The asker's highlighted nickname, the price and the question text go into tv_ask_content
     * with URL links. The answer goes into tv_content. When isSound is 1, the answer is instead
     * shown as audio: the text is cleared and hidden, the expand label is hidden, and the player
     * gets the URL, the duration truncated to whole units, and canPlayAudio to enable or disable
     * its controls.
     */
    private fun intiHaveAnswerAsk(item: PostItemB, itemView: View, priceText: String) {
        itemView.apply {
            this.findViewById<ConstraintLayout>(R.id.cl_answer_area).visible()
            val askText =
                item.nickname.heightLightTextByHtml() + priceText + " 提问：${item.content}"
            askText.fromHtmlPro().also {
                findViewById<FontSizeTextView>(R.id.tv_ask_content)
                    .linkByUrlWithSpan(it)
            }
            if (item.isSound == 1) {
                //展示为语音回复
                findViewById<FontSizeTextView>(R.id.tv_content).text = ""
                findViewById<TextView>(R.id.tv_expand_text).gone()
                findViewById<AudioPlayerView>(R.id.audio_player).visible()
                findViewById<AudioPlayerView>(R.id.audio_player).audioUrl = item.soundUrl
                findViewById<AudioPlayerView>(R.id.audio_player).setSoundTime(item.soundTime.toInt())
                findViewById<AudioPlayerView>(R.id.audio_player).enableChild(canPlayAudio)
                findViewById<FontSizeTextView>(R.id.tv_content).gone()
            } else {
                showText(item.replyContent,
                    findViewById<FontSizeTextView>(R.id.tv_content),
                    item.isLong,
                    item.forwardContentInfo != null,
                    findViewById(R.id.tv_expand_text))
            }
        }
    }

    /**
     * Null or empty content hides both the text and its expand label. isLong 1 shows the full text
     * with a non-clickable "查看全文 >" label. isLong 2 collapses the text to 10 lines with a 展开/收起
     * toggle. Any other value shows the full text with no label.
     */
    private fun showText(
        content: String?,
        textView: TextView,
        isLong: Int,
        isTranspond: Boolean,
        tvExpand: TextView
    ) {
        if (!TextUtils.isEmpty(content)) {
            textView.visible()
            when (isLong) {
                1 -> {
                    textView.maxLines = Int.MAX_VALUE
                    tvExpand.text = "查看全文 >"
                    tvExpand.isClickable = false
                    tvExpand.visible()
                }
                2 -> {
                    tvExpand.text = "展开"
                    textView.maxLines = 10
                    tvExpand.setOnClickListener {
                        // The current maxLines is the toggle's only state. Exactly 10 means
                        // collapsed, so a click expands; anything else collapses back to 10.
                        if (textView.maxLines == 10) {
                            textView.maxLines = Int.MAX_VALUE
                            tvExpand.text = "收起"
                        } else {
                            textView.maxLines = 10
                            tvExpand.text = "展开"
                        }
                    }
                    tvExpand.visible()
                }
                else -> {
                    textView.maxLines = Int.MAX_VALUE
                    tvExpand.gone()
                }
            }
            // The non-null assertion cannot fail here because TextUtils.isEmpty treats null as
            // empty and the else branch handles it.
            content!!.fromHtmlPro(true).also {

                textView.linkByUrlWithSpan(it)

            }

        } else {
            tvExpand.gone()
            textView.gone()
        }
    }

    /**
     * Picks which lists feed which image area. Long-article posts and forwarded posts pass empty
     * lists, so the main image area is hidden. Type 2 posts fill both the question grid and the
     * reply grid. The early return in the long-article case leaves the question image area
     * untouched for that bind.
     */
    private fun showImage(
        view: View,
        item: PostItemB
    ) {
        itemView.apply {
            if (item.isLongText == 1) {
                //长图预览模式
                val imageList = arrayListOf<String>()
                val smallImageList = arrayListOf<PostItemB.ImageUrl>()
                showImage(
                    imageList,
                    smallImageList,
                    findViewById(R.id.cl_picture),
                    findViewById(R.id.vml_picure),
                    findViewById(R.id.iv_picture),
                    findViewById(R.id.tv_tag_long_image),
                    contentImageAdapter
                )
                return
            }
            if (item.forwardContentInfo != null) {
                val imageList = arrayListOf<String>()
                val smallImageList = arrayListOf<PostItemB.ImageUrl>()
                showImage(
                    imageList,
                    smallImageList,
                    findViewById(R.id.cl_picture),
                    findViewById(R.id.vml_picure),
                    findViewById(R.id.iv_picture),
                    findViewById(R.id.tv_tag_long_image),
                    contentImageAdapter
                )
                // Forwarded posts do not show the grid. Instead, only the first entry of picList
                // becomes a "查看图片" link appended to the body text, which showTextPost has already
                // set.
                if (item.picList.size != 0) {
                    this@PostItemContentViewHolder.itemView.findViewById<FontSizeTextView>(R.id.tv_content)
                        .apply {
                            //展示查看图片
                            visible()
                            showTranspondImage(this, item.picList[0])
                        }
                }
            } else if (item.type == 2) {
                val imageList = item.picList
                val smallImageList = item.smallPicInfoList
                //非转发帖
                showImage(
                    imageList,
                    smallImageList,
                    findViewById(R.id.cl_ask_picture),
                    findViewById(R.id.vml_ask_picure),
                    findViewById(R.id.iv_ask_picture),
                    findViewById(R.id.tv_ask_tag_long_image),
                    askImageAdapter
                )
                val rImageList = item.rPicList
                val rSmallImageList = item.rSmallPicInfoList
                //非转发帖
                showImage(
                    rImageList,
                    rSmallImageList,
                    findViewById(R.id.cl_picture),
                    findViewById(R.id.vml_picure),
                    findViewById(R.id.iv_picture),
                    findViewById(R.id.tv_tag_long_image),
                    contentImageAdapter
                )
            } else {
                val imageList = item.picList
                val smallImageList = item.smallPicInfoList
                //非转发帖
                showImage(
                    imageList,
                    smallImageList,
                    findViewById(R.id.cl_picture),
                    findViewById(R.id.vml_picure),
                    findViewById(R.id.iv_picture),
                    findViewById(R.id.tv_tag_long_image),
                    contentImageAdapter
                )
            }
        }
    }

    /**
     * The icon span covers only the first character, one of the leading spaces, so the icon
     * replaces it. The click span covers the whole tip, icon included. Clicking opens the preview
     * with the single URL, and mContext must be an Activity for the cast to succeed.
     */
    private fun showTranspondImage(tvContent: TextView, imageUrl: String) {
        var tipString = SpannableStringBuilder("  查看图片 ")
        val icon =
            ContextCompat.getDrawable(itemView.context, R.drawable.circle_detail_comment_tag)!!
        icon.setBounds(
            0,
            0,
            icon.intrinsicWidth,
            icon.intrinsicHeight
        )
        tipString.setSpan(CenterAlignImageSpan(icon), 0, 1, 0)

        tipString.setSpan(
            object : BaseClickSpan(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.colorLikeAndComment
                )
            ) {
                override fun onClick(widget: View) {
                    val list = arrayListOf<String>()
                    list.add(imageUrl)
                    UIHelper.gotoImagePreviewActivity(
                        mContext as Activity,
                        list
                    )
                }

            },
            0,
            tipString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val content = tvContent.text
        val contentSpan: SpannableString
        // Existing text that is already a SpannableString is reused as is; any other text is
        // wrapped. Copying it into a SpannableStringBuilder keeps the link spans from
        // linkByUrlWithSpan before the tip is appended after a space.
        contentSpan = if (content is SpannableString) {
            content
        } else {
            SpannableString(content)
        }
        //        插入
        tvContent.text =
            SpannableStringBuilder(contentSpan).append(" ").append(tipString)
    }

    /**
     * Shows "#" followed by the topic name. The click listener passes the same topicInfo object
     * that was shown.
     */
    private fun initTopicTag(itemView: View, item: PostItemB) {
        if (item.topicInfo == null) {
            itemView.findViewById<TextView>(R.id.tv_topic).gone()
        } else {
            itemView.findViewById<TextView>(R.id.tv_topic).text = "#" + item.topicInfo!!.name
            if (onTopicClickListener != null) {
                itemView.findViewById<TextView>(R.id.tv_topic).setOnClickListener {
                    onTopicClickListener!!.invoke(item.topicInfo!!)
                }
            }
            itemView.findViewById<TextView>(R.id.tv_topic).visible()
        }
    }

    /**
     * The number of small pictures decides the layout: 0 hides the whole frame, 1 shows one large
     * image, and 2 or more use the grid. picList holds the URLs passed to the preview, while
     * smallPicList holds what is displayed and its URLs are passed as the small list.
     */
    private fun showImage(
        picList: ArrayList<String>,
        smallPicList: ArrayList<PostItemB.ImageUrl>,
        imageLayout: FrameLayout,
        imageGird: ViewManageLayout,
        bigImageView: ImageView,
        imageTag: TextView,
        imageAdapter: PostImageGridV2Adapter
    ) {
        if (smallPicList.size > 0) {
            if (smallPicList.size == 1) {
                //展示单张大图
                bigImageView.setImageDrawable(null)
                imageLayout.visible()
                imageGird.gone()
                bigImageView.visible()
                imageTag.gone()
                val single = smallPicList[0]
                bigImageView.loadAutoUrlWithoutCompress(
                    single.url,
                    single.width,
                    single.height
                ) { isLong ->
                    if (single.url.isGifUrl()) {
                        imageTag.visible()
                        imageTag.text = "Gif"
                    } else if (isLong || single.isLongPic == 1) {
                        imageTag.visible()
                        imageTag.text = "长图"
                    }
                }
                bigImageView.setOnClickListener {
                    val smallUrlList: ArrayList<String> = arrayListOf()
                    smallPicList.forEach {
                        smallUrlList.add(it.url)
                    }
                    UIHelper.gotoImagePreviewActivityWithSmall(
                        mContext as Activity,
                        picList,
                        smallUrlList,
                        0
                    )
                }
            } else {
                //宫格形式
                imageLayout.visible()
                //大图
                bigImageView.gone()
                imageGird.visible()
                imageTag.gone()
                // Four pictures use a 2-column grid narrowed to about two thirds of the usable
                // width plus one gap. For example, on a 1080px screen at density 3, (1080 - 126) *
                // 2 / 3 + 18 = 654px. Integer division truncates the result.
                if (smallPicList.size == 4) {
                    imageGird.setWidth(
                        ((mContext.getScreenWidth() - mContext.dip2px(42f)) * 2 / 3
                                + mContext.dip2px(6f))
                    )
                    imageGird.setItemDecoration(
                        ImaegGridDecoration(
                            2, mContext.dip2px(6f), false
                        )
                    )
                    imageGird.setLayoutManager(GridLayoutManager(2))
                } else {
                    // Any other count resets the width and height to -1, which is MATCH_PARENT,
                    // and returns to 3 columns. This undoes the narrowing applied to a reused
                    // 4-picture grid.
                    imageGird.setViewLayoutParams(-1, -1)
                    imageGird.setItemDecoration(
                        ImaegGridDecoration(
                            3, mContext.dip2px(6f), false
                        )
                    )
                    imageGird.setLayoutManager(GridLayoutManager(3))
                }

                imageAdapter.setDataToAdapter(smallPicList)
                // The listener is replaced on each bind so that the lists it captures belong to
                // the current post. The preview opens at the tapped position.
                imageAdapter.onCLickListener = { view, position ->
                    val smallUrlList: ArrayList<String> = arrayListOf()
                    smallPicList.forEach {
                        smallUrlList.add(it.url)
                    }
                    UIHelper.gotoImagePreviewActivityWithSmall(
                        mContext as Activity,
                        picList,
                        smallUrlList,
                        position
                    )
                }
            }
        } else imageLayout.gone()
    }

    /**
     * Only attachStatus 1 shows the file list. Its top margin is 0 when the post has text or
     * pictures above it, and 10dp otherwise, so the list never sits flush under the header.
     * setPostData is called before the list data is set.
     */
    private fun showFiles(itemView: View, item: PostItemB) {
        itemView.run {
            //文件展示的逻辑
            if (item.attachStatus == 1) {
                //展示数据
                findViewById<RecyclerView>(R.id.recyclerView_pdf).visible()
                findViewById<RecyclerView>(R.id.recyclerView_pdf).apply {
                    val params = layoutParams as ViewGroup.MarginLayoutParams
                    params.topMargin =
                        if (item.content.isNotEmpty() || !item.picList.isNullOrEmpty()) 0 else mContext.dip2px(10f)
                    layoutParams = params
                }
                pdfAdapter.setPostData(item.photoUrl, item.groupName, item.gid, item.cid)
                pdfAdapter.setDataToAdapter(item.attachInfoList)
            } else {
                //不展示数据
                findViewById<RecyclerView>(R.id.recyclerView_pdf).gone()
            }
        }
    }

    /**
     * Long-article posts show the title and content block and hide tv_content. Other posts restore
     * the dark body colour and repeat showText's line limit: 10 lines for isLong 2, unlimited
     * otherwise. Because this runs after showText, whatever it sets here is what stays. toInt
     * turns the ARGB Long literal into the Int colour that setTextColor expects.
     */
    private fun showArticle(itemView: View, item: PostItemB) {
        itemView.run {
            if (item.isLongText == 1) {
                //展示长文
                findViewById<LinearLayout>(R.id.ll_article).visible()
                findViewById<FontSizeTextView>(R.id.tv_content).gone()
                findViewById<TextView>(R.id.tv_article_title).text = item.title
                findViewById<TextView>(R.id.tv_article_content).text = item.content
                findViewById<FontSizeTextView>(R.id.tv_content).setTextColor(0xff666666.toInt())
                findViewById<FontSizeTextView>(R.id.tv_content).maxLines = 2
            } else {
                findViewById<LinearLayout>(R.id.ll_article).gone()
                findViewById<FontSizeTextView>(R.id.tv_content).setTextColor(0xff2C2D31.toInt())
                findViewById<FontSizeTextView>(R.id.tv_content).maxLines =
                    if (item.isLong == 2) 10 else Int.MAX_VALUE
            }
        }
    }

    /**
     * The early return@apply skips the final gone call, so the forwarded card is hidden only when
     * forwardContentInfo is null.
     */
    private fun showTranspond(itemView: View, item: PostItemB) {
        itemView.apply {
            item.forwardContentInfo?.let {
                this.findViewById<TranspondView>(R.id.view_transpond).visible()
                this.findViewById<TranspondView>(
                    R.id.view_transpond
                ).setTranspondData(it)
                return@apply
            }
            this.findViewById<TranspondView>(R.id.view_transpond).gone()
        }
    }

    /**
     * Public, so the current font-size setting can be reapplied to both body text views without a
     * full rebind. initPostItemContent also calls it last.
     */
    fun setFontSize(itemView: View) {
        itemView.apply {
            findViewById<FontSizeTextView>(R.id.tv_ask_content).fontSizeSettingChange()
            findViewById<FontSizeTextView>(R.id.tv_content).fontSizeSettingChange()
        }
    }
}
