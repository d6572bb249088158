/*
 * Binds the posts found by a search inside a circle into a list with a header, through the base
 * adapter's header and item hooks. The header shows a fixed caption only while results exist. Each
 * row's ItemViewHolder fills the author line, text, pictures, attachments, long-text title and
 * forwarded content, in that order. mContext is cast to Activity and to CircleInnerSearchActivity,
 * whose keyWords drive the red keyword highlighting, so the adapter must be built with that
 * activity as its context.
 */
package com.welmeto.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.dyeAllStr
import com.pelvovel.universalib.ktx.heightLightTextByHtml
import com.pelvovel.universalib.ktx.fromHtmlPro
import com.pelvovel.universalib.ktx.second2AllFormat
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.list.layoutmanager.WrapContentLinearLayoutManger
import com.welmeto.app.R
import com.welmeto.app.ktx.dyeByUserRole
import com.welmeto.app.ktx.linkByUrlWithSpan
import com.welmeto.app.ktx.loadAvatar
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import com.welmeto.app.ui.activity.CircleInnerSearchActivity
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.header_circle_inner_search.view.*
import kotlinx.android.synthetic.main.list_circle_inner_search_post.view.*

/**
 * 社群内搜索
 */
class CircleInnerSearchPostAdapter(mContext: Context) :
    BaseRecyclerWithFooterAdapter<Any, PostItemB>(mContext) {

    // An empty result list hides the whole header rather than showing a caption over nothing.
    override fun headerViewChange(holder: BaseRecyclerViewHolder) {
        if (dataList.isEmpty()) {
            holder.itemView.gone()
        } else {
            holder.itemView.tv_text.text = "相关帖子"
            holder.itemView.visible()
        }
    }

    override fun getHeaderLayoutRes(): Int = R.layout.header_circle_inner_search

    override fun getItemLayoutRes(): Int = R.layout.list_circle_inner_search_post

    override fun getViewHolder(itemView: View?): ItemViewHolder = ItemViewHolder(itemView!!)

    // Binding stops once the hosting activity is destroyed, so no views are filled or images
    // loaded for a dead screen.
    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val itemHolder = holder as ItemViewHolder
        val item = getItem(position)
        if ((mContext as Activity).isDestroyed) return
        itemHolder.onItemDataChange(item, position)
    }

    // Holds one row's views and fills them from a PostItemB. Each holder creates its own
    // attachment adapter and layout manager once, in init, and reuses them on every rebind.
    inner class ItemViewHolder(itemView: View) :
        BaseRecyclerViewHolder(itemView) {

        val pdfAdapter = PostFileListAdapter(mContext)

        init {
            itemView.recyclerView_pdf.layoutManager = WrapContentLinearLayoutManger(mContext)
            itemView.recyclerView_pdf.adapter = pdfAdapter
        }

        fun onItemDataChange(item: PostItemB, position: Int) {
            if ((mContext as Activity).isDestroyed) return
            with(item) {
                showContents(itemView, this)
                showTextPost(itemView, this, position)
                showImage(itemView, this)
                showFiles(itemView, this)
                showArticle(itemView, this)
                showTranspond(itemView, this)
            }
        }

        /**
         * Long-text posts hide the picture. Forwarded posts pass a null small URL, which also
         * hides it. Questions (type 2) put the first asked picture in iv_ask_picture and the first
         * reply picture in iv_picture. Other posts use the first picture; with an empty list,
         * getOrNull yields null and the view is hidden.
         */
        private fun showImage(itemView: View, item: PostItemB) = with(item) {
            if (isLongText == 1) {
                itemView.iv_picture.gone()
            } else {
                forwardContentInfo?.let {
                    itemView.iv_picture.showImage(null, null)
                } ?: kotlin.run {
                    when (type) {
                        2 -> {
                            //提问
                            with(picList.getOrNull(0) to smallPicInfoList.getOrNull(0)?.url) {
                                itemView.iv_ask_picture.showImage(first, second)
                            }
                            with(rPicList.getOrNull(0) to rSmallPicInfoList.getOrNull(0)?.url) {
                                itemView.iv_picture.showImage(first, second)
                            }
                        }
                        else -> {
                            with(picList.getOrNull(0) to smallPicInfoList.getOrNull(0)?.url) {
                                itemView.iv_picture.showImage(first, second)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Visibility depends only on the small URL. A null full URL still shows the thumbnail, but
         * the preview is then opened with "" as its one image, at index 0.
         */
        private fun ImageView.showImage(picUrl: String?, smallPicUrl: String?) = with(smallPicUrl) {
            if (this.isNullOrEmpty()) {
                gone()
            } else {
                loadUrlByRound(this, 6)
                setOnClickListener {
                    UIHelper.gotoImagePreviewActivityWithSmall(
                        mContext as Activity,
                        arrayListOf(picUrl ?: ""),
                        arrayListOf(smallPicUrl ?: ""),
                        0
                    )
                }
                visible()
            }
        }

        /**
         * The forwarded-content view is shown and filled only when forwardContentInfo is non-null;
         * otherwise it is hidden.
         */
        private fun showTranspond(itemView: View, item: PostItemB) = with(item) {
            forwardContentInfo?.let {
                with(itemView.view_transpond) {
                    visible()
                    setTranspondData(it)
                }
            } ?: itemView.view_transpond.gone()
        }

        private fun showArticle(itemView: View, item: PostItemB) = with(item) {
            if (isLongText == 1) {
                val searchText = (mContext as CircleInnerSearchActivity).keyWords
                //关键词高亮色
                itemView.tv_title.text = title.dyeAllStr(searchText, 0xFFFA3232.toInt())
                itemView.tv_title.visible()
            } else {
                itemView.tv_title.gone()
            }
        }

        /**
         * Attachments show only when attachStatus is 1. The post's photo, group name, gid and cid
         * are handed over before the attachment list itself.
         */
        private fun showFiles(itemView: View, item: PostItemB) = with(item) {
            if (attachStatus == 1) {
                itemView.recyclerView_pdf.visible()
                pdfAdapter.setPostData(photoUrl, groupName, gid, cid)
                pdfAdapter.setDataToAdapter(attachInfoList)
            } else {
                itemView.recyclerView_pdf.gone()
            }
        }

        private fun showTextPost(itemView: View, item: PostItemB, position: Int) = with(item) {
            // The answer area and audio player are hidden first, so a recycled row never keeps
            // them from an earlier question post.
            itemView.cl_answer_area.gone()
            itemView.audio_player.gone()
            if (type == 2) {
                // A fee of 9.9 is truncated by toInt and shown as " 付费￥9". A fee of 0 adds
                // nothing, so the line reads nickname + " 提问：" + content.
                val price = if (fee == 0F) "" else {
                    " 付费" + ("￥" + fee.toInt()).heightLightTextByHtml()
                }
                itemView.cl_answer_area.visible()
                itemView.tv_ask_content.text =
                    (this.nickname + price + " 提问：" + this.content).fromHtmlPro(true)
                // A spoken reply replaces the text: tv_content is cleared and hidden, and the
                // player gets soundUrl and soundTime truncated to Int.
                if (isSound == 1) {
                    itemView.tv_content.text = ""
                    itemView.audio_player.visible()
                    itemView.audio_player.audioUrl = this.soundUrl
                    itemView.audio_player.setSoundTime(this.soundTime.toInt())
                    itemView.tv_content.gone()
                } else {
                    showText(this.replyContent, itemView.tv_content, this, position)
                }
            } else {
                showText(this.content, itemView.tv_content, this, position)
            }
        }

        /**
         * Null or empty content hides the TextView. Otherwise the text is parsed as HTML,
         * keyword-dyed and made linkable. A click hands the item and its position to onItemClick,
         * if one is set.
         */
        private fun showText(
            content: String?,
            textView: TextView,
            item: PostItemB,
            position: Int
        ) {
            if (!TextUtils.isEmpty(content)) {
                textView.visible()
                textView.maxLines = 2
                // The !! cannot throw here, because TextUtils.isEmpty returned false, which rules
                // out null.
                val htmlPro = content!!.fromHtmlPro(true)
                val searchText = (mContext as CircleInnerSearchActivity).keyWords
                //关键词高亮色
                val coloredPro = SpannableStringBuilder(htmlPro).dyeAllStr(searchText, 0xFFFA3232.toInt())

                textView.linkByUrlWithSpan(coloredPro)
                textView.setOnClickListener {
                    onItemClick?.invoke(item, position)
                }
            } else {
                textView.gone()
            }
        }

        /**
         * Question posts show the replier's photo and nickname; other posts show the author's,
         * with a null nickname shown as "".
         */
        private fun showContents(view: View, item: PostItemB) = with(item) {
            val photo: String?
            val nickName: String
            if (type == 2) {
                photo = replyPhotoUrl
                nickName = replyNickname
            } else {
                photo = photoUrl
                nickName = this.nickname ?: ""
            }
            view.iv_avatar.loadAvatar(photo)
            view.tv_nickname.text = nickName
            // time is formatted by second2AllFormat, so it is taken as seconds rather than
            // milliseconds.
            view.tv_post_time.text = time.second2AllFormat()

            isGood.apply {
                if (this == 1) {
                    view.tv_essence.visible()
                } else {
                    view.tv_essence.gone()
                }
            }

            // Type 1 posts, and posts with replyStatus 0, colour the nickname by role. Otherwise
            // replyRole is used and must be non-null.
            if (type == 1) {
                view.tv_nickname.dyeByUserRole(role)
            } else {
                if (replyStatus == 0) {
                    view.tv_nickname.dyeByUserRole(role)
                } else {
                    view.tv_nickname.dyeByUserRole(replyRole!!.toInt())
                }
            }

        }

    }
}
