/*
 * Shows a rounded card that previews a forwarded item, with its source, its text stripped of HTML
 * tags and a rounded thumbnail, or a placeholder block when the item is deleted. init inflates
 * view_transpond into this layout and applies the background color, corners, padding and the
 * can_click flag from XML. Callers then bind data through one of the two setTranspondData
 * overloads. The ForwardDetailB overload switches between the preview and the empty block, and
 * when clicks are allowed it routes a tap to a shop, article or post screen.
 */
package com.welmeto.app.view.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvovel.repository.bean.post.ForwardDetailB
import com.pelvovel.universalib.ktx.cleanHtmlTag
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.hideAllViews
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.showAllViews
import com.pelvovel.universalib.ktx.visible
import com.welmeto.app.R
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.view_transpond.view.*

class TranspondView : ConstraintLayout {

    // Set while the default drawable is shown, so repeated binds without a picture skip reloading
    // it; a remote picture clears it.
    private var isLocalImage = false
    // Read from can_click (default true); when false, the item overload adds no click listener.
    private var canClick = true

    constructor(context: Context) : this(context, null) {}

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        View.inflate(context, R.layout.view_transpond, this)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TranspondView)
        // Falls back to 0xFFFAFAFA when back_color is absent, and toInt keeps the ARGB bits as a
        // signed Int.
        val backColor = typedArray.getColor(
            R.styleable.TranspondView_back_color,
            0xFFFAFAFA.toInt()
        )

        val gradientDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(backColor)
            // 6dp is converted to pixels for the screen density.
            cornerRadius = context.dip2px(6f).toFloat()
        }
        background = gradientDrawable

        val padding = context.dip2px(8f)
        setPadding(padding, padding, padding, padding)

        canClick = typedArray.getBoolean(R.styleable.TranspondView_can_click, true)
        typedArray.recycle()
    }

    fun setTranspondData(from: String, content: String, imageUrl: String) {
        tv_from.text = from
        tv_content.text = content.cleanHtmlTag()
        tv_help.setOnClickListener {
            UIHelper.gotoWebViewActivity(context!!, "https://m.app.example/announcement/4", "《示例应用用户协议》")
        }

        // An empty URL loads the bundled default drawable instead of a remote image, with radius 6
        // in both cases.
        if (imageUrl == "") {
            iv_image.loadUrlByRound(R.drawable.ic_transpond_default, 6)
        } else {
            iv_image.loadUrlByRound(imageUrl, 6)
        }
    }

    fun setTranspondData(itemData: ForwardDetailB) {
        if (itemData.isDel == 1) {
            showEmptyView()
            // isClickable is cleared after this call because setOnClickListener makes the view
            // clickable again.
            setOnClickListener(null)
            isClickable = false
            tv_help.setOnClickListener {
                UIHelper.gotoWebViewActivity(context!!, "https://m.app.example/announcement/13", "")
            }
        } else {
            showTranspondView()
            tv_from.text = "来自 ${itemData.nickname}"
            // Type 2 adds a question label before the text; content must be non-null, or !!
            // throws.
            tv_content.text = if (itemData.type == 2) "提问 ：${itemData.content!!.cleanHtmlTag()}" else itemData.content!!.cleanHtmlTag()
            tv_help.setOnClickListener {
                UIHelper.gotoWebViewActivity(context!!, "https://m.app.example/announcement/13", "")
            }

            // picStatus 1 means a remote picture, so picUrl must be non-null here.
            if (itemData.picStatus == 1) {
                isLocalImage = false
                iv_image.loadUrlByRound(itemData.picUrl!!, 6)
            } else {
                if (isLocalImage == false) {
                    isLocalImage = true
                    iv_image.loadUrlByRound(R.drawable.ic_transpond_default, 6)
                }
            }

            // The target is chosen by isProduct first, then isLongText, and otherwise a post; for
            // example, isProduct 1 with isLongText 1 opens the shop screen.
            if (canClick) {
                setOnClickListener {
                    if (itemData.isProduct == 1) {
                        UIHelper.gotoShopArticleActivity(context, itemData.gid, itemData.cid)
                    } else if (itemData.isLongText == 1) {
                        UIHelper.gotoArticleDetailActivity(context, itemData.gid, itemData.cid)
                    } else {
                        UIHelper.gotoPostDetailActivity(context, itemData.gid, itemData.cid)
                    }
                }
            }
        }
    }

    fun showTranspondView() {
        showAllViews(iv_image, tv_from, tv_content)
        ll_empty.gone()
    }

    // This is the reverse of showTranspondView: it hides the image and both texts and shows
    // ll_empty.
    fun showEmptyView() {
        hideAllViews(iv_image, tv_from, tv_content)
        ll_empty.visible()
    }
}
