/*
 * Shows a user's question-and-answer messages in a list with an optional search header, choosing
 * one of two row layouts for each message by its reply status. The view-type methods, layout
 * lookup and holder factory agree on one mapping: unanswered rows get UnanswerViewHolder and every
 * other row gets AnswerViewHolder. itemViewChange then sends each message to its holder's
 * initItemView. Each holder owns small 7-column image grids capped at 6 pictures. Clicking a row,
 * or a grid's footer, opens a detail or answer screen.
 */
package com.welmeto.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvovel.repository.bean.message.MsgAQB
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_05
import com.pelvovel.universalib.ktx.cleanHtmlTag
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.hideAllViews
import com.pelvovel.universalib.ktx.textStr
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

class MyAnswerMsgAdapter(mContext: Context) : BaseRecyclerWithFooterAdapter<Boolean, MsgAQB>(mContext) {

    companion object {
        /**
         * The two view-type ids; getViewType, getViewHolder and getItemLayoutRes(viewType) must
         * all compare against these same values.
         */
        private var VIEW_TYPE_ANSWER: Int = 10
        private var VIEW_TYPE_UNANSWER: Int = 11
    }

    /**
     * Returns -1 because layouts are chosen per view type by the getItemLayoutRes(viewType)
     * overload below.
     */
    override fun getItemLayoutRes(): Int {
        return -1
    }

    override fun getHeaderLayoutRes(): Int {
        return R.layout.item_my_answer_search_header
    }

    /**
     * Only a true headerData shows the search box and sets its click. A false or null value leaves
     * the header's views unchanged.
     */
    override fun headerViewChange(holder: BaseRecyclerViewHolder) {
        val hasSearch = headerData as Boolean?
        if (hasSearch == true) {
            holder.itemView.findViewById<FrameLayout>(R.id.fl_search)
                .visible()
            holder.itemView.findViewById<FrameLayout>(R.id.fl_search).setOnClickListener {
                UIHelper.gotoMyAnswerSearchActivity(mContext)
            }
        }
    }

    override fun getViewType(position: Int): Int {
        // Only replyStatus 0 counts as unanswered; any other value, including unexpected ones, is
        // rendered as answered.
        return if (getItem(position).replyStatus == 0)
            VIEW_TYPE_UNANSWER
        else
            VIEW_TYPE_ANSWER
    }

    /**
     * itemView!! throws if the base passes null. Any viewType other than VIEW_TYPE_ANSWER falls to
     * UnanswerViewHolder, matching the layout choice in getItemLayoutRes(viewType).
     */
    override fun getViewHolder(itemView: View?, viewType: Int): BaseRecyclerViewHolder {
        return if (viewType == VIEW_TYPE_ANSWER)
            AnswerViewHolder(itemView!!)
        else
            UnanswerViewHolder(itemView!!)
    }

    override fun getItemLayoutRes(viewType: Int): Int {
        return if (viewType == VIEW_TYPE_ANSWER)
            R.layout.list_my_answer_answer
        else
            R.layout.list_my_answer_unanswer
    }

    /**
     * Holders of any other class (for example header or footer holders) are skipped by the when,
     * so they are not bound here.
     */
    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is AnswerViewHolder -> holder.initItemView(item)
            is UnanswerViewHolder -> holder.initItemView(item)
        }
    }

    /**
     * Holds two independent image grids: rv_image for the question's pictures and rv_reply_image
     * for the reply's pictures.
     */
    inner class AnswerViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
        val imageAdapter = CollectImageGridSAdapter(mContext)
        val imageReplyAdapter = CollectImageGridSAdapter(mContext)

        init {
            itemView.findViewById<RecyclerView>(R.id.rv_image).apply {
                itemAnimator = DefaultItemAnimator()
                layoutManager = GridLayoutManager(mContext, 7)
                addItemDecoration(GridSpacingItemDecoration(7, mContext.dip2px(5f), false))
                adapter = imageAdapter
            }
            // Preview uses the adapter's current dataList, which holds at most 6 entries, so only
            // the shown images can be paged through.
            imageAdapter.setOnItemClick { item, position ->
                UIHelper.gotoImagePreviewActivity(mContext as Activity, imageAdapter.dataList, position)
            }
            // Tapping the "more" footer acts like tapping the whole row, which opens the post
            // detail set in initItemView.
            imageAdapter.setOnFooterClick {
                itemView.performClick()
            }

            itemView.findViewById<RecyclerView>(R.id.rv_reply_image).apply {
                itemAnimator = DefaultItemAnimator()
                layoutManager = GridLayoutManager(mContext, 7)
                addItemDecoration(GridSpacingItemDecoration(7, mContext.dip2px(5f), false))
                adapter = imageReplyAdapter
            }
            imageReplyAdapter.setOnItemClick { item, position ->
                UIHelper.gotoImagePreviewActivity(mContext as Activity, imageReplyAdapter.dataList, position)
            }
            imageReplyAdapter.setOnFooterClick {
                itemView.performClick()
            }
        }

        /**
         * Rebinds every view both ways on each call, since holders are recycled and would
         * otherwise keep the previous message's visibility, text or click target.
         */
        fun initItemView(item: MsgAQB) {
            itemView.apply {
                findViewById<TextView>(R.id.tv_ask_content).text = item.content?.cleanHtmlTag()
                findViewById<ImageView>(R.id.iv_avatar).loadUrlByCircle(item.fromUserPhotoUrl, R.drawable.me_bg_avatar)
                // Anonymous senders (isAnonymous == 1) get a fixed label instead of their
                // nickname.
                findViewById<TextView>(R.id.tv_name).text = item.run { if (isAnonymous == 1) "匿名" else fromUserNickname }
                findViewById<TextView>(R.id.tv_circle_and_time).text = "${item.groupName} ${second2TimeFormat(item.createTime, DATE_FORMAT_TYPE_05)}"
                // The price line is an optional private prefix when isPersonal == 1, then "￥" plus
                // fee if isPaid == 1, otherwise a free label. For example, isPersonal 1, isPaid 1
                // and fee 20 give the prefix followed by "￥20".
                findViewById<TextView>(R.id.tv_price).text = "${if (item.isPersonal == 1)"私密问答·" else ""}${if (item.isPaid == 1) "￥${item.fee}" else "免费"}"

                // A null or empty picList hides the grid. The grid is filled only when there is at
                // least one picture.
                item.picList?.apply {
                    if (isNotEmpty()) {
                        findViewById<RecyclerView>(R.id.rv_image).visible()
                        setImageList(this)
                    } else {
                        findViewById<RecyclerView>(R.id.rv_image).gone()
                    }
                } ?: findViewById<RecyclerView>(R.id.rv_image).gone()

                // A voice reply hides both the text reply and the reply images and shows the audio
                // player. Any other isSound value shows the text reply and its pictures.
                if (item.isSound == 1) {
                    hideAllViews(findViewById<TextView>(R.id.tv_content), findViewById<RecyclerView>(R.id.rv_reply_image))
                    showAllViews(findViewById<AudioPlayerView>(R.id.audio_player))
                    findViewById<AudioPlayerView>(R.id.audio_player).audioUrl = item.soundUrl
                    findViewById<AudioPlayerView>(R.id.audio_player).setSoundTime(item.soundTime)
                } else {
                    findViewById<TextView>(R.id.tv_content).visible()
                    findViewById<AudioPlayerView>(R.id.audio_player).gone()
                    findViewById<TextView>(R.id.tv_content).text = item.replyContent?.cleanHtmlTag()

                    // Reply pictures follow the same null or empty rule as the question pictures.
                    item.replyPicList?.apply {
                        if (isNotEmpty()) {
                            setReplyImageList(this)
                            findViewById<RecyclerView>(R.id.rv_reply_image).visible()
                        } else {
                            findViewById<RecyclerView>(R.id.rv_reply_image).gone()
                        }
                    } ?: findViewById<RecyclerView>(R.id.rv_reply_image).gone()
                }

                // The listener is reset on every bind so that it captures the current item's gid
                // and cid.
                setOnClickListener {
                    UIHelper.gotoPostDetailActivity(
                            context,
                            item.gid,
                            item.cid)
                }
            }
        }

        // At most 6 images are shown; the footer signals that there are more.
        fun setImageList(picList: List<String>) {
            // Example: 9 pictures give subList(0, 6), so the first six are shown along with the
            // footer. Exactly 6 or fewer show all of them with no footer.
            if (picList.size <= 6) {
                imageAdapter.setDataToAdapter(picList)
                imageAdapter.hideFooter()
            } else {
                imageAdapter.setDataToAdapter(picList.subList(0, 6))
                imageAdapter.showFooter()
            }
        }

        /**
         * Same 6-picture cap as setImageList, but it feeds the reply grid's adapter.
         */
        fun setReplyImageList(picList: List<String>) {
            if (picList.size <= 6) {
                imageReplyAdapter.setDataToAdapter(picList)
                imageReplyAdapter.hideFooter()
            } else {
                imageReplyAdapter.setDataToAdapter(picList.subList(0, 6))
                imageReplyAdapter.showFooter()
            }
        }
    }

    /**
     * Row for a question still awaiting an answer. It shows read state by background and expiry by
     * greyed text.
     */
    inner class UnanswerViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
        val imageAdapter = CollectImageGridSAdapter(mContext)
        /**
         * The layout's original color lists are captured once at construction, so a recycled
         * holder can undo the expired grey when bound to a live question.
         */
        private val defaultNameColors = itemView.findViewById<TextView>(R.id.tv_name).textColors
        private val defaultContentColors = itemView.findViewById<TextView>(R.id.tv_content).textColors
        private val defaultPriceColors = itemView.findViewById<TextView>(R.id.tv_price).textColors
        private val defaultMsgTypeColors = itemView.findViewById<TextView>(R.id.tv_msg_type).textColors

        init {
            itemView.findViewById<RecyclerView>(R.id.rv_image).apply {
                itemAnimator = DefaultItemAnimator()
                layoutManager = GridLayoutManager(mContext, 7)
                addItemDecoration(GridSpacingItemDecoration(7, mContext.dip2px(5f), false))
                adapter = imageAdapter
            }
            imageAdapter.setOnItemClick { item, position ->
                UIHelper.gotoImagePreviewActivity(mContext as Activity, imageAdapter.dataList, position)
            }
            imageAdapter.setOnFooterClick {
                itemView.performClick()
            }
        }

        fun initItemView(item: MsgAQB) {
            itemView.apply {
                // readStatus 1 gets a white background; any other value gets light grey (244, 244,
                // 244) to stand out.
                if (item.readStatus == 1)
                    setBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
                else
                    setBackgroundColor(Color.rgb(244, 244, 244))

                findViewById<ImageView>(R.id.iv_avatar).loadUrlByCircle(item.fromUserPhotoUrl, R.drawable.me_bg_avatar)
                findViewById<TextView>(R.id.tv_name).text = item.run { if (isAnonymous == 1) "匿名" else fromUserNickname }
                findViewById<TextView>(R.id.tv_content).text = item.content?.cleanHtmlTag()
                findViewById<TextView>(R.id.tv_circle_and_time).text = "${item.groupName} ${second2TimeFormat(item.createTime, DATE_FORMAT_TYPE_05)}"
                // This resets the price text on every bind, which keeps the expired prefix below
                // from piling up on recycled rows.
                findViewById<TextView>(R.id.tv_price).text = "${if (item.isPersonal == 1)"私密问答·" else ""}${if (item.isPaid == 1) "￥${item.fee}" else "免费"}"

                item.picList?.apply {
                    if (isNotEmpty()) {
                        findViewById<RecyclerView>(R.id.rv_image).visible()
                        setImageList(this)
                    } else {
                        findViewById<RecyclerView>(R.id.rv_image).gone()
                    }
                } ?: findViewById<RecyclerView>(R.id.rv_image).gone()

                // Tapping the row, or the footer through performClick, opens the answer screen for
                // this question.
                setOnClickListener {
                    UIHelper.gotoAnswerActivity(context, item.cid, item.gid)
                }

                // Expired questions are greyed out
                if (item.isExpire == 1) {
                    // 0xFF999999 is a Long literal, so toInt() turns it into the opaque grey ARGB
                    // int that setTextColor takes.
                    findViewById<TextView>(R.id.tv_name).setTextColor(0xFF999999.toInt())
                    findViewById<TextView>(R.id.tv_content).setTextColor(0xFF999999.toInt())
                    findViewById<TextView>(R.id.tv_price).setTextColor(0xFF999999.toInt())
                    findViewById<TextView>(R.id.tv_msg_type).setTextColor(0xFF999999.toInt())
                    // Reads the price text set a few lines above and adds the expired prefix
                    // before it. Because of this, the price line must be written first.
                    findViewById<TextView>(R.id.tv_price).text = "已过期·${findViewById<TextView>(R.id.tv_price).textStr}"
                } else {
                    // The else branch must restore all four colors, or a row first bound to an
                    // expired question stays grey.
                    findViewById<TextView>(R.id.tv_name).setTextColor(defaultNameColors)
                    findViewById<TextView>(R.id.tv_content).setTextColor(defaultContentColors)
                    findViewById<TextView>(R.id.tv_price).setTextColor(defaultPriceColors)
                    findViewById<TextView>(R.id.tv_msg_type).setTextColor(defaultMsgTypeColors)
                }
            }
        }

        /**
         * Same 6-picture cap and footer rule as the answered row's question grid.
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

}
