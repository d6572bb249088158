/*
 * Draws a grey tick for each step under the seek bar's own drawing, spaced evenly across the width
 * inside the padding.
 */
package com.pelvovel.universalib.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

/** A seek bar with a tick mark at each step (0..max), e.g. the font-size steps. */
public class TickSeekBar extends AppCompatSeekBar {

    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TickSeekBar(Context context) {
        super(context);
        mTickPaint.setColor(0xFFCCCCCC);
    }

    public TickSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mTickPaint.setColor(0xFFCCCCCC);
    }

    public TickSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTickPaint.setColor(0xFFCCCCCC);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int max = getMax();
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // A max of 0 would divide by zero below, and no width leaves nowhere to draw.
        if (max > 0 && available > 0) {
            float density = getResources().getDisplayMetrics().density;
            float halfWidth = density;
            // Each tick is 2 dp wide and 8 dp tall, centred vertically.
            float halfHeight = 4 * density;
            float cy = getHeight() / 2f;
            for (int i = 0; i <= max; i++) {
                // With padding 10, available 200 and max 4, ticks fall at 10, 60, 110, 160 and
                // 210.
                float cx = getPaddingLeft() + available * i / (float) max;
                canvas.drawRect(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight, mTickPaint);
            }
        }
        // Drawn after the ticks, so the track and thumb paint over them.
        super.onDraw(canvas);
    }
}
