/*
 * Shows a grid of picked image URLs, each with an optional delete icon, plus a footer cell for
 * adding more images up to maxImageNumber. Every add, remove or clear checks the list size against
 * the cap, hiding the footer once the list is full and showing it otherwise. addImageWithThumbnail
 * records a thumbnail URL keyed by the full image URL, and binding loads that thumbnail instead of
 * the URL whenever one is recorded.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.widget.ImageView

import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R

open class ImageGridAdapter(mContext: Context) :
    BaseRecyclerAdapter<Any, String>(mContext) {

    var onAddClickListener: (() -> Unit)? = null

    var onRemoveClickListener: ((position: Int) -> Unit)? = null

    var maxImageNumber: Int = 30
    var canDelete: Boolean = true

    /**
     * Maps a full image URL to its thumbnail URL; only addImageWithThumbnail writes to it.
     */
    private val thumbnailsMap = hashMapOf<String, String>()

    /**
     * Remaining free slots, e.g. 30 - 12 = 18; the result goes negative if a bulk add pushed the
     * list past the cap.
     */
    fun getSelectNum(): Int {
        return maxImageNumber - dataList.size
    }

    override fun getItemLayoutRes(): Int {
        return R.layout.grid_pick_picture_item
    }

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val itemView = holder.itemView
        val item = getItem(position)

        //加载的Item不一样，但支持混淆，一起加载
        itemView.findViewById<ImageView>(R.id.iv_image).loadUrlByRound(
            if (thumbnailsMap[item] == null) getItem(position) else thumbnailsMap[item]!!,
            6
        )

        // Both branches set the icon's visibility, so a recycled cell always follows the current
        // canDelete value.
        if (canDelete) {
            itemView.findViewById<ImageView>(R.id.iv_image_delete).apply {
                setOnClickListenerPro { onRemoveClickListener?.invoke(position) }
                visible()
            }
        } else {
            itemView.findViewById<ImageView>(R.id.iv_image_delete).gone()
        }
    }

    override fun footerViewChange(holder: BaseRecyclerViewHolder) {
        holder.itemView.setOnClickListener {
            //只有没达到maxImageNumber时才会显示footer
            onAddClickListener?.invoke()
        }
    }

    override fun addData(data: List<String>?) {
        super.addData(data)
        if (dataList.size >= maxImageNumber) {
            hideFooter()
        } else {
            showFooter()
        }

        // When the list reaches exactly maxImageNumber, after the footer has been hidden, the
        // adapter also notifies a change at itemCount - footViewSize.
        if (dataList.size == maxImageNumber) {
            notifyItemChanged(itemCount - footViewSize)
        }
    }

    override fun addData(item: String) {
        super.addData(item)
        if (dataList.size >= maxImageNumber) {
            hideFooter()
        } else {
            showFooter()
        }

        if (dataList.size == maxImageNumber) {
            notifyItemChanged(itemCount - footViewSize)
        }
    }

    fun addImageWithThumbnail(imageUrl: String, thumbUrl: String) {
        // The URL is added first, which runs the cap check and footer update; the thumbnail is
        // mapped afterwards.
        addData(imageUrl)
        thumbnailsMap[imageUrl] = thumbUrl
    }

    /**
     * Removing an item applies the same footer rule, so dropping below the cap brings the add cell
     * back.
     */
    override fun removeItem(position: Int) {
        super.removeItem(position)
        if (dataList.size >= maxImageNumber) {
            hideFooter()
        } else {
            showFooter()
        }
    }

    override fun clearDataList() {
        super.clearDataList()
        if (dataList.size >= maxImageNumber) {
            hideFooter()
        } else {
            showFooter()
        }
    }
}
