/*
 * Shows a list of question messages in two row layouts, chosen per item by whether it has been
 * replied to. getViewType maps replyStatus to a view type. getItemLayoutRes(viewType) and
 * getViewHolder turn that type into a layout and a matching holder, and itemViewChange passes the
 * item to that holder's initItemView. Each holder owns a seven-column image grid that receives at
 * most six of the question's pictures, with a footer when there are more. Holders are reused, so
 * both initItemView methods set visibility, colors and click listeners on every path rather than
 * keeping what the previous item left.
 */
package com.welmeto.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvovel.repository.bean.message.MsgAQB
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_05
import com.pelvovel.universalib.ktx.appendColorSpan
import com.pelvovel.universalib.ktx.cleanHtmlTag
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.getTextStr
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.hideAllViews
import com.pelvovel.universalib.ktx.loadUrl
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.pelvovel.universalib.ktx.showAllViews
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.list.decoration.GridSpacingItemDecoration
import com.welmeto.app.R
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.dialog.AudioPlayerView

class MyAskMsgAdapter(mContext: Context) : BaseRecyclerWithFooterAdapter<Any, MsgAQB>(mContext) {


    /**
     * Row layouts are chosen in the viewType overload below. This overload returns -1, which is
     * not a layout id.
     */
    override fun getItemLayoutRes(): Int {
        return -1
    }

    /**
     * Only replyStatus 0 counts as unanswered. Any other value gets the answered layout.
     */
    override fun getViewType(position: Int): Int {
        val item = getItem(position)
        return if (item.replyStatus == 0) {
            VIEW_TYPE_UNANSWER    //待回复
        } else {
            VIEW_TYPE_ANSWER    //已回复
        }
    }

    /**
     * itemView is force-unwrapped, so a null view throws here. The same viewType must pick both
     * the layout and the holder, or the holder's findViewById lookups would run against the other
     * layout.
     */
    override fun getViewHolder(itemView: View?, viewType: Int): BaseRecyclerViewHolder {
        return if (viewType == VIEW_TYPE_ANSWER) {
            AnswerViewHolder(itemView!!)
        } else {
            UnanswerViewHolder(itemView!!)
        }
    }

    /**
     * Any type other than VIEW_TYPE_ANSWER falls through to the unanswered layout, matching the
     * fallback in getViewHolder.
     */
    override fun getItemLayoutRes(viewType: Int): Int {
        return if (viewType == VIEW_TYPE_ANSWER) {
            R.layout.list_my_ask_answer
        } else {
            R.layout.list_my_ask_unanswer
        }
    }

    /**
     * Dispatches by holder class rather than by view type, so a holder of neither class is left
     * unbound.
     */
    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        if (holder is AnswerViewHolder) {
            holder.initItemView(item)
        } else if (holder is UnanswerViewHolder) {
            holder.initItemView(item)
        }
    }

    //已回复
    inner class AnswerViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
        /**
         * Created once per holder and refilled through setImageList on each bind.
         */
        val imageAdapter = CollectImageGridSAdapter(mContext)

        init {
            val imageGrid = itemView.findViewById<RecyclerView>(R.id.rv_image)
            // Seven columns, while setImageList passes at most six images.
            val linearLayoutManager = GridLayoutManager(mContext, 7)
            imageGrid.itemAnimator = DefaultItemAnimator()
            imageGrid.layoutManager = linearLayoutManager
            // The decoration is added once in init. Adding it during binding would stack another
            // spacing decoration on every rebind.
            imageGrid.addItemDecoration(GridSpacingItemDecoration(7, dip2px(mContext, 5f), false))
            imageGrid.adapter = imageAdapter
            // Preview opens on the grid adapter's current list, starting at the tapped position.
            // When the question has more than six pictures, that list holds only the first six.
            imageAdapter.setOnItemClick { item: String, position: Int ->
                UIHelper.gotoImagePreviewActivity(
                    mContext as Activity,
                    imageAdapter.dataList,
                    position
                )
            }
            // The footer forwards its tap to the row, so it opens the same detail screen as the
            // row's click listener.
            imageAdapter.setOnFooterClick {
                itemView.performClick()
            }
        }

        fun initItemView(item: MsgAQB) {
            val itemView = itemView
            //未读的消息，换个背景加以区分
            if (item.readStatus == 1) {
                // readStatus 1 gives white. Any other value, including 0, gets the light grey
                // background.
                itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
            } else {
                itemView.setBackgroundColor(Color.rgb(244, 244, 244))
            }
            itemView.findViewById<ImageView>(R.id.iv_avatar).loadUrlByCircle(item.fromUserPhotoUrl, placeholder = R.drawable.me_bg_avatar)
            itemView.findViewById<TextView>(R.id.tv_name).text = item.fromUserNickname

            itemView.findViewById<TextView>(R.id.tv_ask_content).text = item.content?.cleanHtmlTag()
            itemView.findViewById<TextView>(R.id.tv_circle_and_time).text = item.groupName + " " + second2TimeFormat(item.createTime, DATE_FORMAT_TYPE_05)
            //价格
            itemView.findViewById<TextView>(R.id.tv_price).text = "${if (item.isPersonal == 1) "私密问答·" else ""}${if (item.isPaid == 1) "￥${item.fee}" else "免费"}"
            //图片
            if (item.picList == null) {
                // Both a null list and an empty list hide the grid. Only a non-empty list is shown
                // and bound.
                itemView.findViewById<RecyclerView>(R.id.rv_image).gone()
            } else if (item.picList!!.isNotEmpty()) {
                itemView.findViewById<RecyclerView>(R.id.rv_image).visible()
                // For example, 4 pictures are all shown with the footer hidden. 9 pictures show
                // the first six plus the footer.
                setImageList(item.picList!!)
            } else {
                itemView.findViewById<RecyclerView>(R.id.rv_image).gone()
            }
            //语音
            if (item.isSound == 1) {
                // A sound answer hides both the text reply and the reply picture, so replyPicList
                // is ignored when isSound is 1.
                itemView.hideAllViews(
                    itemView.findViewById<TextView>(R.id.tv_content),
                    itemView.findViewById<ImageView>(R.id.iv_reply_image)
                )
                itemView.showAllViews(itemView.findViewById<AudioPlayerView>(R.id.audio_player))
                // Both the URL and the duration are set on every sound bind, so a reused player
                // view does not keep the previous item's audio.
                itemView.findViewById<AudioPlayerView>(R.id.audio_player).audioUrl = item.soundUrl
                itemView.findViewById<AudioPlayerView>(R.id.audio_player).setSoundTime(item.soundTime)
            } else {
                itemView.findViewById<TextView>(R.id.tv_content).visible()
                itemView.findViewById<AudioPlayerView>(R.id.audio_player).gone()
                itemView.findViewById<TextView>(R.id.tv_content).text = item.replyContent?.cleanHtmlTag()
                if (item.replyPicList == null) {
                    itemView.findViewById<ImageView>(R.id.iv_reply_image).gone()
                } else if (item.replyPicList!!.isNotEmpty()) {
                    // Only the first reply picture is displayed. Its preview opens with a
                    // one-element list at index 0, not the whole replyPicList.
                    val replyPath = item.replyPicList!![0]
                    itemView.findViewById<ImageView>(R.id.iv_reply_image).visible()
                    itemView.findViewById<ImageView>(R.id.iv_reply_image).loadUrl(replyPath)
                    // The listener captures this item's path. It is set again each time the
                    // picture is shown, so a reused view never previews an older item's picture.
                    itemView.findViewById<ImageView>(R.id.iv_reply_image).setOnClickListener {
                        UIHelper.gotoImagePreviewActivity(
                            mContext as Activity,
                            arrayListOf(replyPath),
                            0
                        )
                    }
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_reply_image).gone()
                }
            }
            // Answered rows pass false where the unanswered holder passes canAskAgain.
            itemView.setOnClickListener {
                UIHelper.gotoPostDetailActivity(itemView.context, item.gid, item.cid, 0, false, true)
            }
        }

        fun setImageList(picList: List<String>) {
            // Exactly 6 pictures go through whole with the footer hidden. At 7 or more, only
            // subList(0, 6) is passed and the footer is shown.
            if (picList.size <= 6) {
                imageAdapter.setDataToAdapter(picList)
                imageAdapter.hideFooter()
            } else {
                imageAdapter.setDataToAdapter(picList.subList(0, 6))
                imageAdapter.showFooter()
            }
        }
    }

    //待回复
    inner class UnanswerViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
        /**
         * Same grid setup as the answered holder, with its own adapter per holder.
         */
        val imageAdapter = CollectImageGridSAdapter(mContext)
        /**
         * The layout's original text colors are captured at construction, before any bind. A
         * non-expired row can then restore them after an expired item has turned the same reused
         * views grey.
         */
        private val askUserColors = itemView.findViewById<TextView>(R.id.tv_ask_user).textColors
        private val contentColors = itemView.findViewById<TextView>(R.id.tv_content).textColors
        private val priceColors = itemView.findViewById<TextView>(R.id.tv_price).textColors

        init {
            val imageGrid = itemView.findViewById<RecyclerView>(R.id.rv_image)
            val linearLayoutManager = GridLayoutManager(mContext, 7)
            imageGrid.itemAnimator = DefaultItemAnimator()
            imageGrid.layoutManager = linearLayoutManager
            imageGrid.addItemDecoration(GridSpacingItemDecoration(7, dip2px(mContext, 5f), false))
            imageGrid.adapter = imageAdapter
            imageAdapter.setOnItemClick { item: String, position: Int ->
                UIHelper.gotoImagePreviewActivity(
                    mContext as Activity,
                    imageAdapter.dataList,
                    position
                )
            }

            imageAdapter.setOnFooterClick {
                itemView.performClick()
            }
        }

        fun initItemView(item: MsgAQB) {
            val itemView = itemView
            //问：向xxx提问
            itemView.findViewById<TextView>(R.id.tv_ask_user).text = SpannableStringBuilder("向 ")
                .appendColorSpan(item.fromUserNickname, if (item.isExpire == 1) 0xFF999999.toInt() else 0xFF576B95.toInt())
                .append(" 提问")
            //问的内容
            itemView.findViewById<TextView>(R.id.tv_content).text = item.content?.cleanHtmlTag()
            itemView.findViewById<TextView>(R.id.tv_circle_and_time).text = item.groupName + " " + second2TimeFormat(item.createTime, DATE_FORMAT_TYPE_05)
            //价格
            itemView.findViewById<TextView>(R.id.tv_price).text = "${if (item.isPersonal == 1) "私密问答·" else ""}${if (item.isPaid == 1) "￥${item.fee}" else "免费"}"
            //图片
            if (item.picList == null) {
                itemView.findViewById<RecyclerView>(R.id.rv_image).gone()
            } else if (item.picList!!.isNotEmpty()) {
                itemView.findViewById<RecyclerView>(R.id.rv_image).visible()
                setImageList(item.picList!!)
            } else {
                itemView.findViewById<RecyclerView>(R.id.rv_image).gone()
            }

            // Only paid questions open the detail screen with canAskAgain true. Free ones pass
            // false.
            val canAskAgain = item.isPaid == 1
            itemView.setOnClickListener {
                UIHelper.gotoPostDetailActivity(itemView.context, item.gid, item.cid, 0, canAskAgain, true)
            }

            // This runs after the price text is built above, so getTextStr reads the fresh price
            // and the prefix is added once per bind. For example, a paid private question with fee
            // 9.9 reads 已过期·私密问答·￥9.9.
            if (item.isExpire == 1) {
                itemView.findViewById<TextView>(R.id.tv_ask_user).setTextColor(0xFF999999.toInt())
                itemView.findViewById<TextView>(R.id.tv_content).setTextColor(0xFF999999.toInt())
                itemView.findViewById<TextView>(R.id.tv_price).setTextColor(0xFF999999.toInt())
                itemView.findViewById<TextView>(R.id.tv_price).text = "已过期·${itemView.findViewById<TextView>(R.id.tv_price).getTextStr()}"
            } else {
                // Restores the captured colors, because setTextColor from the expired branch stays
                // on the reused views.
                itemView.findViewById<TextView>(R.id.tv_ask_user).setTextColor(askUserColors)
                itemView.findViewById<TextView>(R.id.tv_content).setTextColor(contentColors)
                itemView.findViewById<TextView>(R.id.tv_price).setTextColor(priceColors)
            }
        }

        /**
         * Same six-picture cap and footer rule as the answered holder.
         */
        fun setImageList(picList: List<String>) {
            if (picList.size <= 6) {
                imageAdapter.setDataToAdapter(picList)
                imageAdapter.hideFooter()
            } else {
                imageAdapter.setDataToAdapter(picList.subList(0, 6))
                imageAdapter.showFooter()
            }
        }
    }

    companion object {
        /**
         * The two values only need to differ from each other. getViewType, getViewHolder and
         * getItemLayoutRes all compare against VIEW_TYPE_ANSWER and treat any other value as
         * unanswered.
         */
        private var VIEW_TYPE_ANSWER = 10       //已回复
        private var VIEW_TYPE_UNANSWER = 11     //待回复
    }
}
