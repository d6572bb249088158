// Stand-in for PullRefreshLayout (com.baoyz.widget): pulling its content down while the content is at
// its top shows the RefreshDrawable; released past the trigger distance it starts refreshing and calls
// the OnRefreshListener. setRefreshing(false) puts the content back.
package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class PullRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ImageView spinner;
    private final int spinnerSize;
    private final int touchSlop;
    private RefreshDrawable drawable;
    private int[] colors = new int[0];
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private float offset;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spinnerSize = (int) (48 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        spinner = new ImageView(context);
        spinner.setScaleType(ImageView.ScaleType.CENTER);
        spinner.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(spinner, new LayoutParams(LayoutParams.MATCH_PARENT, spinnerSize));
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) if (getChildAt(i) != spinner) return getChildAt(i);
        return null;
    }

    /**
     * The style is ignored in this stub. In PullRefreshLayout this switches to one of its built-in
     * spinner drawables, but here only setRefreshDrawable gives the layout a spinner.
     */
    public void setRefreshStyle(int type) {
    }

    public void setColorSchemeColors(int... colorSchemeColors) {
        colors = colorSchemeColors;
        if (drawable != null) drawable.setColorSchemeColors(colors);
    }

    public void setRefreshDrawable(RefreshDrawable refreshDrawable) {
        drawable = refreshDrawable;
        drawable.setColorSchemeColors(colors);
        spinner.setImageDrawable(drawable);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            show(spinnerSize);
            if (drawable != null) {
                drawable.setPercent(1f);
                drawable.start();
            }
        } else {
            if (drawable != null) drawable.stop();
            show(0);
        }
    }

    private void show(float y) {
        offset = y;
        View c = content();
        if (c != null) c.setTranslationY(y);
        if (spinner.getParent() == null) addView(spinner, new LayoutParams(LayoutParams.MATCH_PARENT, spinnerSize));
        spinner.setTranslationY(y - spinnerSize);
        spinner.setVisibility(y > 0 ? VISIBLE : GONE);
        if (drawable != null && !refreshing) drawable.setPercent(Math.min(1f, y / spinnerSize));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View c = content();
        if (!isEnabled() || refreshing || c == null || c.canScrollVertically(-1)) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                show(Math.max(0f, Math.min((ev.getY() - downY) / 2f, spinnerSize * 2f)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset >= spinnerSize) {
                    setRefreshing(true);
                    if (listener != null) listener.onRefresh();
                } else {
                    show(0);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
