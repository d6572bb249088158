// Stand-in for FlycoTabLayout's CommonTabLayout: fixed tabs built from CustomTabEntity items
// (title and selected/unselected icon); a click selects the tab and calls the OnTabSelectListener.
package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class CommonTabLayout extends FrameLayout {
    private final TabStrip strip;
    private ArrayList<CustomTabEntity> tabs = new ArrayList<>();
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new TabStrip(context, attrs, R.styleable.CommonTabLayout, R.styleable.CommonTabLayout_tl_textsize,
                R.styleable.CommonTabLayout_tl_textSelectColor, R.styleable.CommonTabLayout_tl_textUnselectColor,
                R.styleable.CommonTabLayout_tl_indicator_color, R.styleable.CommonTabLayout_tl_indicator_height);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * In this stub an empty list just leaves the row with no tabs. FlycoTabLayout throws
     * IllegalStateException for a null or empty list.
     */
    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        tabs = tabEntities;
        strip.removeAllViews();
        for (int i = 0; i < tabEntities.size(); i++) {
            final int position = i;
            strip.addTab(tabEntities.get(i).getTabTitle(), true, v -> {
                if (position == strip.getCurrent()) {
                    if (listener != null) listener.onTabReselect(position);
                } else {
                    setCurrentTab(position);
                    if (listener != null) listener.onTabSelect(position);
                }
            });
        }
        setCurrentTab(Math.min(strip.getCurrent(), Math.max(tabEntities.size() - 1, 0)));
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public int getCurrentTab() {
        return strip.getCurrent();
    }

    public void setCurrentTab(int position) {
        strip.select(position);
        for (int i = 0; i < strip.getChildCount() && i < tabs.size(); i++) {
            int icon = i == position ? tabs.get(i).getTabSelectedIcon() : tabs.get(i).getTabUnselectedIcon();
            ((TextView) strip.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        }
    }
}
