package com.pelvovel.universalib.origin.list.decoration

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing between the rows of a grid of [spanCount] columns only (no horizontal gaps); with
 * [includeEdge] also above the first and below the last row.
 */
class GridSpacingVerticalItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        // An hSpace of 0 makes the left and right offsets 0 in every column, leaving only row
        // gaps.
        gridOffsets(outRect, position, spanCount, 0, spacing, includeEdge)
    }
}
