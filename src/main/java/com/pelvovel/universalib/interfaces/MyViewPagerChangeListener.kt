package com.pelvovel.universalib.interfaces

import androidx.viewpager.widget.ViewPager

/**
 * OnPageChangeListener with empty scroll hooks, so users override only onPageSelected.
 */
abstract class MyViewPagerChangeListener : ViewPager.OnPageChangeListener {
    /**
     * onPageSelected stays abstract, so every subclass must provide it.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
