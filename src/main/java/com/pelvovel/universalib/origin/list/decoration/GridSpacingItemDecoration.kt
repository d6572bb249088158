package com.pelvovel.universalib.origin.list.decoration

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Equal spacing between the cells of a grid of [spanCount] columns; with [includeEdge] the outer
 * edges get the same spacing.
 */
class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        // The same gap is used across and down.
        gridOffsets(outRect, position, spanCount, spacing, spacing, includeEdge)
    }
}

/**
 * Grid offsets that give every column the same width: each cell takes its share of the
 * [hSpace] gaps on the left and right, and [vSpace] goes between rows.
 */
internal fun gridOffsets(outRect: Rect, position: Int, spanCount: Int, hSpace: Int, vSpace: Int, includeEdge: Boolean) {
    // Assumes every item takes one span and rows fill from the left. Header or footer rows count
    // as positions too.
    val column = position % spanCount
    if (includeEdge) {
        // With spanCount 3 and a gap of 30, the columns get left/right offsets of 30/10, 20/20 and
        // 10/30. Every column loses 40 px, and inner gaps are 10+20=30.
        outRect.left = hSpace - column * hSpace / spanCount
        outRect.right = (column + 1) * hSpace / spanCount
        // Top spacing goes on the first row only, and bottom spacing on every row, so each row gap
        // is vSpace.
        if (position < spanCount) {
            outRect.top = vSpace
        }
        outRect.bottom = vSpace
    } else {
        // With spanCount 3 and a gap of 30, the offsets are 0/20, 10/10 and 20/0. Every column
        // loses 20 px, and the gaps are 30.
        outRect.left = column * hSpace / spanCount
        outRect.right = hSpace - (column + 1) * hSpace / spanCount
        // Every row but the first gets space above it; there is no bottom offset.
        if (position >= spanCount) {
            outRect.top = vSpace
        }
    }
}
