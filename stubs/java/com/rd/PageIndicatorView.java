// Stand-in for PageIndicatorView (com.rd): draws one dot per page and marks the selected one.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.rd.animation.type.AnimationType;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int selection;
    private int radius = 3;
    private AnimationType animationType = AnimationType.NONE;

    public PageIndicatorView(Context context) {
        super(context);
    }

    /**
     * The attributes go to View only; unlike the real view, no indicator settings such as count,
     * radius or colours are read from the layout.
     */
    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setSelected(int position) {
        selection = position;
        invalidate();
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radiusDp) {
        radius = radiusDp;
        requestLayout();
        invalidate();
    }

    public AnimationType getAnimationType() {
        return animationType;
    }

    /**
     * Stored only, since onDraw never reads it, so no animation plays on a change of selection,
     * unlike the real view.
     */
    public void setAnimationType(AnimationType type) {
        animationType = type;
    }

    private float px(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (count * px(radius) * 2 + Math.max(count - 1, 0) * px(radius) * 2) + getPaddingLeft() + getPaddingRight();
        int h = (int) (px(radius) * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = px(radius);
        float total = count * r * 2 + Math.max(count - 1, 0) * r * 2;
        float x = (getWidth() - total) / 2 + r;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? 0xFF666666 : 0xFFCCCCCC);
            canvas.drawCircle(x + i * r * 4, y, r, paint);
        }
    }
}
