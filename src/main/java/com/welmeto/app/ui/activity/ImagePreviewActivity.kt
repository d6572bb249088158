package com.welmeto.app.ui.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.visible
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import kotlinx.android.synthetic.main.activity_image_preview.*

/**
 * 查看大图：full-screen pages of "image_list" from "image_index". "image_index_small" is either
 * the thumbnail list (shown while each big image loads) or, from the comment box, a Boolean
 * that offers deleting the picture; deleting returns RESULT_DELETE_IMAGE. A tap closes the page.
 */
class ImagePreviewActivity : BaseViewActivity() {

    private var imageList: ArrayList<String> = arrayListOf()
    private var smallList: ArrayList<String>? = null
    private var canDelete = false
    private var startIndex = 0

    override fun getLayoutResID(): Int {
        return R.layout.activity_image_preview
    }

    override fun openSwipeClose(): Boolean {
        return false
    }

    override fun needShowFloatPlayer(): Boolean {
        return false
    }

    @Suppress("UNCHECKED_CAST")
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // A missing or wrongly typed list becomes empty, and the pager then has no pages.
        imageList = (intent.getSerializableExtra("image_list") as? ArrayList<String>) ?: arrayListOf()
        startIndex = intent.getIntExtra("image_index", 0)
        // This one extra carries two kinds of data: a Boolean is the delete flag and a list is the
        // thumbnails. Any other type, or none, leaves both off. List elements are not checked for
        // being strings.
        when (val small = intent.getSerializableExtra("image_index_small")) {
            is Boolean -> canDelete = small
            is ArrayList<*> -> smallList = small as ArrayList<String>
        }
        // An index outside the list falls back to 0. This also covers an empty list, whose indices
        // are empty.
        if (startIndex !in imageList.indices) {
            startIndex = 0
        }
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        StatusBarCenter.setColor(currentActivity, R.color.black)
        view_pager.adapter = ImagePagerAdapter()
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showIndex(position)
            }
        })
        // Selecting the page that is already current, such as index 0, fires no onPageSelected, so
        // the counter is set directly below.
        view_pager.setCurrentItem(startIndex, false)
        showIndex(startIndex)

        if (canDelete) {
            iv_delete.visible()
            iv_delete.setOnClickListener {
                setResult(Const.RESULT_DELETE_IMAGE)
                finish()
            }
        } else {
            iv_delete.gone()
        }
    }

    private fun showIndex(position: Int) {
        // A single picture needs no counter.
        if (imageList.size <= 1) {
            tv_index.gone()
        } else {
            tv_index.visible()
            // For example, position 2 of 5 images shows "3/5".
            tv_index.text = "${position + 1}/${imageList.size}"
        }
    }

    override fun finish() {
        super.finish()
        // This replaces the default exit animation with a fade and must come after super.finish().
        overridePendingTransition(0, android.R.anim.fade_out)
    }

    private inner class ImagePagerAdapter : PagerAdapter() {

        override fun getCount(): Int = imageList.size

        /**
         * Each page's object is its ImageView itself.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(container.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                scaleType = ImageView.ScaleType.FIT_CENTER
                setOnClickListener { finish() }
            }
            container.addView(imageView)
            val request = Glide.with(this@ImagePreviewActivity).load(imageList[position])
            // getOrNull lets the thumbnail list be shorter than the image list; pages beyond it
            // load without a thumbnail.
            val thumbnail = smallList?.getOrNull(position)
            if (thumbnail.isNullOrEmpty()) {
                request.into(imageView)
            } else {
                request.thumbnail(Glide.with(this@ImagePreviewActivity).load(thumbnail)).into(imageView)
            }
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }
}
