/*
 * Keeps one child per adapter item and lays them out in a fixed-column grid, with gaps from an
 * optional decoration. setAdapter links the adapter back to this layout so notifyDataSetChanged
 * can call rebuild. rebuild reuses holders by position, creates missing ones with view type 0,
 * binds each item and trims surplus children. onMeasure splits the inner width into equal cells
 * and stores cellWidth for onLayout, so layout relies on a measure pass first.
 */
package com.welmeto.app.view.widget.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A light, non-scrolling grid for the picture cells of posts: an adapter makes and binds one view
 * per item, a GridLayoutManager gives the number of columns and an ItemDecoration the gaps. All
 * items are laid out at once (there are at most nine), so it sits inside list rows without nested
 * scrolling. Cells are square unless the cell layout gives a fixed height.
 * Java, because callers use its members both as properties and as set-calls, and override the
 * adapter hooks with nullable and non-null parameters.
 */
public class ViewManageLayout extends ViewGroup {

    /**
     * Starts with three columns, and a null manager also falls back to three.
     */
    private GridLayoutManager layoutManager = new GridLayoutManager(3);
    private ItemDecoration itemDecoration;
    private Adapter adapter;
    /**
     * Holders are indexed by position and survive rebuilds; they are dropped only when the adapter
     * changes. A list that shrinks and grows again reuses them.
     */
    private final List<ViewHolder> holders = new ArrayList<>();
    private final Rect offsetRect = new Rect();
    /**
     * Written by onMeasure and read by onLayout for column positions.
     */
    private int cellWidth = 0;

    public ViewManageLayout(Context context) {
        super(context);
    }

    public ViewManageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewManageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GridLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager == null ? new GridLayoutManager(3) : layoutManager;
        requestLayout();
    }

    public ItemDecoration getItemDecoration() {
        return itemDecoration;
    }

    public void setItemDecoration(ItemDecoration itemDecoration) {
        this.itemDecoration = itemDecoration;
        requestLayout();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        // Unlinks the old adapter so its notifyDataSetChanged no longer rebuilds this layout.
        if (this.adapter != null && this.adapter != adapter) {
            this.adapter.layout = null;
        }
        // Holders from another adapter are dropped. Setting the same adapter again keeps them and
        // only rebinds.
        if (this.adapter != adapter) {
            holders.clear();
            removeAllViews();
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.layout = this;
        }
        rebuild();
    }

    /**
     * Makes or reuses one holder per item, binds it and keeps exactly itemCount children.
     */
    @SuppressWarnings("unchecked")
    void rebuild() {
        if (adapter == null) {
            removeAllViews();
            return;
        }
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            ViewHolder holder;
            if (i < holders.size()) {
                holder = holders.get(i);
            } else {
                // Always view type 0, so every cell comes from the same kind of holder.
                holder = adapter.onCreateHolder(this, 0);
                holders.add(holder);
            }
            adapter.onBindViewHolder(holder, i);
            // A child is re-added only when its slot holds a different view, so rebinding the same
            // holders leaves the children in place.
            if (i >= getChildCount() || getChildAt(i) != holder.itemView) {
                // A view can have only one parent, so a holder's view still attached elsewhere is
                // detached first, even from this layout at another index.
                if (holder.itemView.getParent() != null) {
                    ((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
                }
                addView(holder.itemView, i);
            }
        }
        // Surplus children from a longer list are removed from the end, while their holders stay
        // in holders.
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    private void itemOffsets(int position) {
        offsetRect.set(0, 0, 0, 0);
        if (itemDecoration != null) {
            itemDecoration.getItemOffsets(offsetRect, position, this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int span = layoutManager.getSpanCount();
        // For example, width 300 with no padding and three columns gives cellWidth 100. Offsets of
        // 4 on each side make each child 92 wide and, without a fixed height, 92 high, for a row
        // of 100.
        int available = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        // Integer division leaves width % span pixels unused at the right.
        cellWidth = available / span;
        int count = getChildCount();
        int height = getPaddingTop() + getPaddingBottom();
        int rowHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            itemOffsets(i);
            int childWidth = Math.max(0, cellWidth - offsetRect.left - offsetRect.right);
            LayoutParams lp = child.getLayoutParams();
            // Only a positive fixed height replaces the square. MATCH_PARENT and WRAP_CONTENT are
            // negative, so such cells stay square.
            int childHeight = lp != null && lp.height > 0 ? lp.height : childWidth;
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            rowHeight = Math.max(rowHeight, offsetRect.top + child.getMeasuredHeight() + offsetRect.bottom);
            // A row closes on its last column or on the last item, so a partial last row is
            // counted too.
            if (i % span == span - 1 || i == count - 1) {
                height += rowHeight;
                rowHeight = 0;
            }
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        // Width is taken from the spec size whatever its mode.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int span = layoutManager.getSpanCount();
        int count = getChildCount();
        int rowTop = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            itemOffsets(i);
            int column = i % span;
            // Columns start at cellWidth steps, and the offsets shift each child inside its cell.
            int left = getPaddingLeft() + column * cellWidth + offsetRect.left;
            int top = rowTop + offsetRect.top;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, offsetRect.top + child.getMeasuredHeight() + offsetRect.bottom);
            // Only a full row moves rowTop down, since nothing follows a partial last row.
            if (column == span - 1) {
                rowTop += rowHeight;
                rowHeight = 0;
            }
        }
    }

    /**
     * Makes and binds the cells; notifyDataSetChanged rebinds them all.
     */
    public abstract static class Adapter<VH extends ViewHolder> {
        /**
         * Set by setAdapter and cleared when another adapter replaces this one. While it is null,
         * notifyDataSetChanged does nothing.
         */
        ViewManageLayout layout;

        public abstract VH onCreateHolder(ViewGroup container, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        /**
         * Rebinds every item, not only changed ones, and adds or removes cells to match
         * getItemCount.
         */
        public void notifyDataSetChanged() {
            if (layout != null) {
                layout.rebuild();
            }
        }
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /**
     * Gaps around each cell, like RecyclerView's: outRect is zeroed before each call.
     */
    public abstract static class ItemDecoration {
        /**
         * The default leaves all four offsets at zero, so cells touch.
         */
        public void getItemOffsets(Rect outRect, int itemPosition, ViewManageLayout parent) {
        }
    }
}
