// Stand-in for PullRefreshLayout's RefreshDrawable, the base of refresh spinners. The layout shows it
// above its content, passes the pull progress to setPercent (0..1), calls start() while refreshing and
// stop() when done. Subclasses draw it (Drawable) and animate it (Animatable).
package com.baoyz.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public abstract class RefreshDrawable extends Drawable implements Animatable {
    private final Context context;
    private final PullRefreshLayout refreshLayout;

    public RefreshDrawable(Context context, PullRefreshLayout layout) {
        this.context = context;
        this.refreshLayout = layout;
    }

    public Context getContext() {
        return context;
    }

    public PullRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public void setPercent(float percent) {
    }

    public void setColorSchemeColors(int[] colorSchemeColors) {
    }
}
