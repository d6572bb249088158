// Part of the FlycoTabLayout stand-in: the row of tab views shared by CommonTabLayout and
// SlidingTabLayout. It reads the tl_* attributes, marks the current tab and draws its indicator.
package com.flyco.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class TabStrip extends LinearLayout {
    final float textSize;
    final int selectColor;
    final int unselectColor;
    final int indicatorHeight;
    private final Paint indicator = new Paint();
    private int current;

    TabStrip(Context context, AttributeSet attrs, int[] styleable, int textSizeIdx, int selectIdx,
             int unselectIdx, int indicatorColorIdx, int indicatorHeightIdx) {
        super(context);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        TypedArray a = context.obtainStyledAttributes(attrs, styleable);
        textSize = a.getDimension(textSizeIdx, sp(context, 14f));
        selectColor = a.getColor(selectIdx, 0xFF333333);
        unselectColor = a.getColor(unselectIdx, 0xFF999999);
        indicator.setColor(a.getColor(indicatorColorIdx, selectColor));
        indicatorHeight = a.getDimensionPixelSize(indicatorHeightIdx, (int) (2 * getResources().getDisplayMetrics().density));
        a.recycle();
    }

    static float sp(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    TextView addTab(String title, boolean fill, View.OnClickListener onClick) {
        TextView tv = new TextView(getContext());
        tv.setText(title);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, 0, pad, 0);
        tv.setOnClickListener(onClick);
        addView(tv, fill ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return tv;
    }

    int getCurrent() {
        return current;
    }

    void select(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(i == position);
            if (child instanceof TextView) ((TextView) child).setTextColor(i == position ? selectColor : unselectColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(current);
        if (tab != null) canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicator);
    }
}
