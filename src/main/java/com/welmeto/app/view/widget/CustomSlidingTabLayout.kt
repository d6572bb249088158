/*
 * Extends the library SlidingTabLayout by reading two text sizes at construction: an extra
 * selected-tab size and the library's normal size. Page callbacks go first to the library's
 * handling, and then this class records the selected page and resets a scroll state.
 */
package com.welmeto.app.view.widget

import android.content.Context
import android.util.AttributeSet
import com.flyco.tablayout.SlidingTabLayout
import com.welmeto.app.R

class CustomSlidingTabLayout : SlidingTabLayout {

    /**
     * 滑动方向 1 向左 2向右
     */
    private val SCROLL_LEFT = 1
    private val SCROLL_RIGHT = 2

    /**
     * 静止
     */
    private var SCROLL_IDEL = 0
    private var currentSelectPosition: Int = 0

    /**
     * 滑动状态
     */
    private var scrollState: Int = 0

    /**
     * Selected-tab text size in pixels from mSelectTextSize, where -1f means the attribute was not
     * set.
     */
    private val mSelectTextsize: Float

    /**
     * Normal text size in pixels from the library's tl_textsize attribute, defaulting to 14sp
     * converted by sp2px.
     */
    private val mNormalTextsize: Float

    constructor(context: Context) : this(context, null, 0) {
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomSlidingTabLayout)
        mSelectTextsize = typedArray.getDimension(R.styleable.CustomSlidingTabLayout_mSelectTextSize, -1f)
        // A second TypedArray is needed because this attribute belongs to the library's styleable,
        // and both arrays are recycled after reading.
        val typedArray1 = context.obtainStyledAttributes(attrs, com.flyco.tablayout.R.styleable.SlidingTabLayout)
        mNormalTextsize = typedArray1.getDimension(com.flyco.tablayout.R.styleable.SlidingTabLayout_tl_textsize, sp2px(14f).toFloat())
        typedArray.recycle()
        typedArray1.recycle()
    }


    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        // -1f is the constructor's sentinel, so without a selected size nothing runs after the
        // library's own scroll handling.
        if (mSelectTextsize == -1f) {
            return
        }
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        currentSelectPosition = position
    }

    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        // State 0 is the pager's idle state, so scrollState is reset only once scrolling settles.
        if (state == 0) {
            scrollState = SCROLL_IDEL
        }
    }
}
