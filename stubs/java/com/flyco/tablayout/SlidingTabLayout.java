// Stand-in for FlycoTabLayout's SlidingTabLayout: a scrollable tab row bound to a ViewPager. A click
// moves the pager; page changes move the tab selection. The app subclasses it and calls super.
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.viewpager.widget.ViewPager;

public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final TabStrip strip;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        strip = new TabStrip(context, attrs, R.styleable.SlidingTabLayout, R.styleable.SlidingTabLayout_tl_textsize,
                R.styleable.SlidingTabLayout_tl_textSelectColor, R.styleable.SlidingTabLayout_tl_textUnselectColor,
                R.styleable.SlidingTabLayout_tl_indicator_color, R.styleable.SlidingTabLayout_tl_indicator_height);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * This stub does not check the titles. FlycoTabLayout throws IllegalStateException when the
     * titles are empty or their count differs from the pager's page count.
     */
    public void setViewPager(ViewPager vp, String[] titles) {
        viewPager = vp;
        strip.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            strip.addTab(titles[i], false, v -> setCurrentTab(position));
        }
        vp.removeOnPageChangeListener(this);
        vp.addOnPageChangeListener(this);
        strip.select(vp.getCurrentItem());
    }

    public int getCurrentTab() {
        return strip.getCurrent();
    }

    public void setCurrentTab(int position) {
        if (viewPager != null && viewPager.getCurrentItem() != position) viewPager.setCurrentItem(position);
        showTab(position);
    }

    private void showTab(int position) {
        strip.select(position);
        View tab = strip.getChildAt(position);
        if (tab != null) smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
    }

    /**
     * Empty in this stub, so the indicator jumps when a page is selected. In FlycoTabLayout it
     * follows the swipe as the page scrolls.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        showTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    protected int sp2px(float sp) {
        return (int) (TabStrip.sp(getContext(), sp) + 0.5f);
    }
}
