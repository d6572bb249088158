// Stand-in for WheelView (com.wx.wheelview): a vertical wheel that scrolls through its rows, snaps to
// the nearest one and reports it through getCurrentPosition(); the Holo skin draws two border lines
// around the middle row.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

/**
 * This stub extends ScrollView and holds only strings. The library's WheelView is a generic
 * ListView with item-selection listeners and looping, and none of those exist here.
 */
public class WheelView extends ScrollView {
    public enum Skin { None, Holo }

    /**
     * Only the Holo border colour is kept here. The library's style also carries text colours,
     * sizes and a background colour, which this stub neither has nor applies.
     */
    public static class WheelViewStyle {
        public int holoBorderColor = 0xFFDEDEDE;
    }

    private final LinearLayout rows;
    private final int rowHeight;
    private final Paint border = new Paint();
    private ArrayWheelAdapter adapter;
    private Skin skin = Skin.None;
    private WheelViewStyle style = new WheelViewStyle();
    private int wheelSize = 3;
    private int count;
    private final Runnable snap = () -> smoothScrollTo(0, getCurrentPosition() * getRowHeight());

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = (int) (40 * getResources().getDisplayMetrics().density);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setWillNotDraw(false);
    }

    private int getRowHeight() {
        return rowHeight;
    }

    public void setWheelAdapter(ArrayWheelAdapter adapter) {
        this.adapter = adapter;
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
        invalidate();
    }

    public WheelViewStyle getStyle() {
        return style;
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        invalidate();
    }

    public int getWheelSize() {
        return wheelSize;
    }

    public void setWheelSize(int wheelSize) {
        this.wheelSize = wheelSize;
        requestLayout();
    }

    public void setWheelData(List<String> data) {
        rows.removeAllViews();
        count = data.size();
        int pad = wheelSize / 2;
        for (int i = 0; i < pad; i++) rows.addView(spacer());
        for (String item : data) {
            rows.addView(adapter != null ? adapter.getView(item, rowHeight) : new ArrayWheelAdapter(getContext()).getView(item, rowHeight));
        }
        for (int i = 0; i < pad; i++) rows.addView(spacer());
        scrollTo(0, 0);
    }

    private View spacer() {
        View v = new View(getContext());
        v.setMinimumHeight(rowHeight);
        return v;
    }

    public void setSelection(int position) {
        final int p = Math.max(0, Math.min(position, count - 1));
        scrollTo(0, p * rowHeight);
        post(() -> scrollTo(0, p * rowHeight));
    }

    public int getCurrentPosition() {
        if (count == 0) return -1;
        return Math.max(0, Math.min(Math.round(getScrollY() / (float) rowHeight), count - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(wheelSize * rowHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        removeCallbacks(snap);
        if (t % rowHeight != 0) postDelayed(snap, 120);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (skin != Skin.Holo) return;
        border.setColor(style.holoBorderColor);
        border.setStrokeWidth(getResources().getDisplayMetrics().density);
        float top = getScrollY() + (wheelSize / 2) * rowHeight;
        canvas.drawLine(0, top, getWidth(), top, border);
        canvas.drawLine(0, top + rowHeight, getWidth(), top + rowHeight, border);
    }
}
