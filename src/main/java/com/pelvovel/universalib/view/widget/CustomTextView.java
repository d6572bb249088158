package com.pelvovel.universalib.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import kotlin.jvm.functions.Function2;

/**
 * A TextView whose long press reports where the finger was (x, y in the view), so a popup can
 * open at that point.
 */
public class CustomTextView extends AppCompatTextView {

    private float mLastX;
    private float mLastY;

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down point is kept. A long press fires while the finger is still down, so the
        // listener gets the point where the press began.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastX = event.getX();
            mLastY = event.getY();
        }
        // TextView still handles the event and detects the long press. The point is stored before
        // this call, so it is already set when the listener runs.
        return super.onTouchEvent(event);
    }

    /** The listener gets the press point and returns whether it consumed the long press. */
    public void setOnLongClickListenerWithCoordinate(Function2<Float, Float, Boolean> listener) {
        // Null removes any long-click listener.
        if (listener == null) {
            setOnLongClickListener(null);
            return;
        }
        setOnLongClickListener(v -> {
            Boolean consumed = listener.invoke(mLastX, mLastY);
            // A null result from the listener counts as not consumed.
            return consumed != null && consumed;
        });
    }
}
