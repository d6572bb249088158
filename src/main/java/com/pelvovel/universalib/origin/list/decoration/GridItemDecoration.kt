/*
 * Gets cell offsets from the shared gridOffsets with separate column and row gaps. onDraw then
 * paints, for each laid-out child, the four strips between the child and its decorated bounds. A
 * transparent colour keeps the spacing but skips drawing.
 */
package com.pelvovel.universalib.origin.list.decoration

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView

/**
 * Grid spacing with separate horizontal and vertical gaps; a non-transparent [dividerColor]
 * paints the gaps, so they show as divider lines.
 */
class GridItemDecoration @JvmOverloads constructor(
        private val spanCount: Int,
        private val hSpace: Int,
        private val vSpace: Int,
        private val includeEdge: Boolean = false,
        @ColorInt private val dividerColor: Int = Color.TRANSPARENT
) : RecyclerView.ItemDecoration() {

    /**
     * The colour is fixed at construction.
     */
    private val paint = Paint().apply { color = dividerColor }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        gridOffsets(outRect, position, spanCount, hSpace, vSpace, includeEdge)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Any colour with zero alpha counts as transparent.
        if (Color.alpha(dividerColor) == 0) {
            return
        }
        val offsets = Rect()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // These bounds include the offsets and the child's margins, so the strips also cover
            // the margins.
            parent.getDecoratedBoundsWithMargins(child, offsets)
            val left = child.left.toFloat()
            val top = child.top.toFloat()
            val right = child.right.toFloat()
            val bottom = child.bottom.toFloat()
            // The gap areas around the cell, as far as this cell's offsets reach.
            c.drawRect(offsets.left.toFloat(), offsets.top.toFloat(), left, offsets.bottom.toFloat(), paint)
            c.drawRect(right, offsets.top.toFloat(), offsets.right.toFloat(), offsets.bottom.toFloat(), paint)
            // The top and bottom strips span only the child's width; the side strips above cover
            // the corners.
            c.drawRect(left, offsets.top.toFloat(), right, top, paint)
            c.drawRect(left, bottom, right, offsets.bottom.toFloat(), paint)
        }
    }
}
