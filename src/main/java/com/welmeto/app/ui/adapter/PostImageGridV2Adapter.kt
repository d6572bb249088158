/*
 * Lays out up to a capped number of post images in a grid, with a tag for GIFs and tall images, an
 * optional lock cover, and a "+N" count on the last visible cell. The caller hands in a list
 * through setDataToAdapter, which triggers a rebind. getItemCount and onBindViewHolder both read
 * maxImageNumber and hideMoreImage, so those two must be set before the data.
 */
package com.welmeto.app.ui.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.universalib.glide.GlideRoundTransform
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.isGifUrl
import com.pelvovel.universalib.ktx.loadUrlAsBitmapByRound
import com.pelvovel.universalib.ktx.visible
import com.welmeto.app.R
import com.welmeto.app.view.widget.layout.ViewManageLayout
import kotlinx.android.synthetic.main.grid_post_picture_item_v2.view.*

/**
 * 帖子中的苗格子显示   新版本
 */
class PostImageGridV2Adapter : ViewManageLayout.Adapter<PostImageGridV2Adapter.ViewHolder>() {

    // Holds the caller's list itself, not a copy, so later changes to that list show up on the
    // next rebind.
    private var list = arrayListOf<PostItemB.ImageUrl>()
    // Receives the tapped cell view and its position, which is the same position used to index the
    // list.
    var onCLickListener: ((view: View, position: Int) -> Unit)? = null
    // Grid cap, used only while hideMoreImage is true; with 12 images and the default of 9, nine
    // cells are shown.
    var maxImageNumber = 9
    // When true, every cell shows the lock icon and the dark cover.
    var shouldLockImage: Boolean = false
    var hideMoreImage = false

    fun setDataToAdapter(list: ArrayList<PostItemB.ImageUrl>) {
        this.list = list
        notifyDataSetChanged()
    }


    override fun onCreateHolder(container: ViewGroup?, viewType: Int): ViewHolder {
        return ViewHolder(
                LayoutInflater.from(container?.context)
                        .inflate(R.layout.grid_post_picture_item_v2, container, false))
    }

    // Tags and loads each image, then decides between the lock, the "+N" label and the shared
    // cover.
    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        val item = list[position]
        holder?.itemView?.apply {
            // Zero width or height means the size is unknown, so it is taken from the decoded
            // bitmap further down.
            var targetHeight = item.height
            var targetWidth = item.width

            //根据宽高显示 Gif / 长图 标签
            val checkTag: (w: Int, h: Int) -> Unit = { w, h ->
                if (item.url.isGifUrl()) {
                    tv_tag.visible()
                    tv_tag.text = "Gif"
                } else {
                    // An image counts as long when its height reaches three times its width, or
                    // when the server flags it with isLongPic 1; for example, 100x300 gets the tag
                    // because 300 is not below 300.
                    if (h < w * 3 && item.isLongPic != 1) {
                        tv_tag.gone()
                    } else {
                        tv_tag.visible()
                        tv_tag.text = "长图"
                    }
                }
            }

            // Records which URL this holder now shows, so a late async result for an earlier
            // binding can be spotted and dropped.
            holder.boundUrl = item.url
            if (targetHeight == 0 || targetWidth == 0) {
                Glide.with(context)
                        .asBitmap()
                        .load(item.url)
                        .apply(RequestOptions().transform(GlideRoundTransform(context, 6)))
                        .transition(GenericTransitionOptions.with(R.anim.fade_in))
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                // The bitmap can arrive after this recycled holder has been bound
                                // to another URL; drawing it then would put the wrong picture in
                                // the cell.
                                if (holder.boundUrl != item.url) return
                                targetHeight = resource.height
                                targetWidth = resource.width
                                checkTag.invoke(targetWidth, targetHeight)
                                iv_image.setImageBitmap(resource)
                            }
                        })
            } else {
                // The size is already known, so the tag is set at once and the image loads without
                // waiting for the bitmap.
                checkTag.invoke(targetWidth, targetHeight)
                iv_image?.loadUrlAsBitmapByRound(item.url, 6)
            }


            // Set when either the lock or the "+N" label is shown, because both need the dark
            // cover behind them.
            var t = false
            if (shouldLockImage) {
                iv_lock.visible()
                t = true
            } else {
                iv_lock.gone()
            }
            // Only the last visible cell gets the count, and only when images were cut off; with
            // 12 images and a cap of 9, cell 8 shows "+3".
            if (hideMoreImage && position == maxImageNumber - 1 && list.size > maxImageNumber) {
                t = true
                tv_more_image_cnt.text = "+" + (list.size - maxImageNumber)
                tv_more_image_cnt.visible()
            } else {
                tv_more_image_cnt.gone()
            }

            if (t) {
                view_image_cover.visible()
            } else {
                view_image_cover.gone()
            }

            setOnClickListener {
                onCLickListener?.invoke(it, position)
            }
        }
    }

    override fun getItemCount(): Int {
        // Cuts the grid to maxImageNumber only when hiding is on; otherwise every image gets a
        // cell.
        return if (list.size > maxImageNumber && hideMoreImage) {
            maxImageNumber
        } else {
            list.size
        }
    }

    class ViewHolder(itemView: View) : ViewManageLayout.ViewHolder(itemView) {
        /**
         * Written on each bind and compared in the Glide callback.
         */
        var boundUrl: String? = null
    }

}
