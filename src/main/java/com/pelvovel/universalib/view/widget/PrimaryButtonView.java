/*
 * Draws a spinning arc left of the centred text while progress is on. showProgress saves the
 * enabled state and disables the button, and hideProgress restores that state; repeated calls to
 * either do nothing. While progress shows, onDraw paints the arc and asks for the next frame, so
 * the spinner animates until hideProgress.
 */
package com.pelvovel.universalib.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * The primary button: while a request runs (showProgress ... hideProgress) it cannot be pressed
 * and turns a small spinner left of its text.
 */
public class PrimaryButtonView extends AppCompatTextView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArc = new RectF();
    private boolean mProgress;
    private boolean mEnabledBefore;

    public PrimaryButtonView(Context context) {
        this(context, null);
    }

    public PrimaryButtonView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public PrimaryButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void showProgress() {
        if (mProgress) {
            return;
        }
        mProgress = true;
        // Saved before disabling; the early return above keeps a second call from saving the
        // already disabled state.
        mEnabledBefore = isEnabled();
        setEnabled(false);
        invalidate();
    }

    public void hideProgress() {
        if (!mProgress) {
            return;
        }
        mProgress = false;
        setEnabled(mEnabledBefore);
        invalidate();
    }

    /** True while the spinner shows. */
    public boolean isShowingProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mProgress) {
            return;
        }
        float size = getTextSize();
        float textWidth = getPaint().measureText(getText() == null ? "" : getText().toString());
        float gap = size / 2;
        // The arc is a text-size square half a text size left of the centred text, never past the
        // left padding: width 300, text 100, size 20 give (300-100)/2 - 10 - 20 = 70.
        float left = Math.max(getPaddingLeft(), (getWidth() - textWidth) / 2 - gap - size);
        float top = (getHeight() - size) / 2;
        mArc.set(left, top, left + size, top + size);
        mPaint.setColor(getCurrentTextColor());
        // One full turn per second: 250 ms into a second gives a start angle of 90 degrees.
        float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000;
        canvas.drawArc(mArc, start, 270, false, mPaint);
        // Keeps redrawing every frame; the loop ends once mProgress is false and onDraw returns
        // early.
        postInvalidateOnAnimation();
    }
}
