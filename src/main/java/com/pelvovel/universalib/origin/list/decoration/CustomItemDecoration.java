/*
 * Reserves the divider space in getItemOffsets and paints that same space in onDraw, using the
 * same before and after rule, so the lines sit in the gaps. The thickness is fixed at construction
 * from dp. The left and right insets are read again on every draw, so changing them takes effect
 * at the next redraw.
 */
package com.pelvovel.universalib.origin.list.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Thin divider lines between list rows (orientation 1 = vertical list, lines between rows;
 * 0 = horizontal list, lines between columns), inset by paddingLeft/paddingRight (px) in a
 * vertical list. drawFirst/drawLast add a line before the first / after the last item.
 * Java, because callers set the insets both as properties and with setPaddingLeft/Right.
 */
public class CustomItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A fully opaque ARGB colour used for every line.
     */
    private static final int DIVIDER_COLOR = 0xFFEEEEEE;

    private final int orientation;
    private final int dividerSize;
    private final boolean drawFirst;
    private final boolean drawLast;
    private final Paint paint = new Paint();
    private int paddingLeft;
    private int paddingRight;

    public CustomItemDecoration(Context context, int orientation, float dividerHeightDp, boolean drawFirst, boolean drawLast) {
        this.orientation = orientation;
        // Without a context the size in dp is used as pixels.
        float density = context == null ? 1f : context.getResources().getDisplayMetrics().density;
        // Rounds half up with a minimum of 1 px. For example, 0.5 dp at density 3 gives 1.5 + 0.5,
        // which is 2 px, and 0.2 dp at density 1 gives 0, raised to 1.
        this.dividerSize = Math.max(1, (int) (dividerHeightDp * density + 0.5f));
        this.drawFirst = drawFirst;
        this.drawLast = drawLast;
        paint.setColor(DIVIDER_COLOR);
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public void setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
    }

    /**
     * RecyclerView.VERTICAL is 1; every other orientation value is laid out as horizontal.
     */
    private boolean isVertical() {
        return orientation == RecyclerView.VERTICAL;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Views with no adapter position get no offsets, and onDraw skips them.
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Uses the adapter's item count, not the child count, so "last" means the last item of the
        // data, not the last one visible.
        int count = state.getItemCount();
        int before = position == 0 && drawFirst ? dividerSize : 0;
        // With 3 items, positions 0 and 1 get a line after them, and position 2 only when drawLast
        // is set.
        int after = position < count - 1 || drawLast ? dividerSize : 0;
        if (isVertical()) {
            outRect.set(0, before, 0, after);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (isVertical()) {
                // The insets are added to the list's own padding; they apply only in a vertical
                // list.
                int left = parent.getPaddingLeft() + paddingLeft;
                int right = parent.getWidth() - parent.getPaddingRight() - paddingRight;
                if (position == 0 && drawFirst) {
                    // The first line fills the space that the before offset reserved above the
                    // item and its top margin.
                    int bottom = child.getTop() - lp.topMargin;
                    c.drawRect(left, bottom - dividerSize, right, bottom, paint);
                }
                if (position < count - 1 || drawLast) {
                    int top = child.getBottom() + lp.bottomMargin;
                    c.drawRect(left, top, right, top + dividerSize, paint);
                }
            } else {
                // In a horizontal list the lines run the full inner height, and paddingLeft and
                // paddingRight are ignored.
                int top = parent.getPaddingTop();
                int bottom = parent.getHeight() - parent.getPaddingBottom();
                if (position == 0 && drawFirst) {
                    int right = child.getLeft() - lp.leftMargin;
                    c.drawRect(right - dividerSize, top, right, bottom, paint);
                }
                if (position < count - 1 || drawLast) {
                    int left = child.getRight() + lp.rightMargin;
                    c.drawRect(left, top, left + dividerSize, bottom, paint);
                }
            }
        }
    }
}
