/*
 * Sets grid item offsets so that every column gets the same total horizontal spacing, and only the
 * first row gets top spacing. If includeEdge is true, the outer edges get spacing as well. Items
 * in any layout other than GridLayoutManager get no offsets.
 */
package com.welmeto.app.origin.vml

import android.graphics.Rect
import com.welmeto.app.view.widget.layout.GridLayoutManager
import com.welmeto.app.view.widget.layout.ViewManageLayout

class ImaegGridDecoration(
        var spanCount: Int,
        var spacing: Int,
        var includeEdge: Boolean
) : ViewManageLayout.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect?, itemPosition: Int, parent: ViewManageLayout?) {
        val layoutManager = parent?.layoutManager
        if (layoutManager is GridLayoutManager) {
            // This shadows the constructor's spanCount, so the manager's value is the one used.
            val spanCount: Int = layoutManager.spanCount
            val column = itemPosition % spanCount // item column

            if (includeEdge) {
                // With spacing 12 and 3 columns, the left/right offsets are 12/4, 8/8 and 4/12, so
                // each column totals 16.
                outRect?.left = spacing - column * spacing / spanCount

                outRect?.right = (column + 1) * spacing / spanCount

                if (itemPosition < spanCount) { // top edge
                    outRect?.top = spacing
                }
                outRect?.bottom = spacing // item bottom
            } else {
                // With spacing 12 and 3 columns, the left/right offsets are 0/8, 4/4 and 8/0, so
                // each column totals 8 and the outer edges get no spacing.
                outRect?.left = column * spacing / spanCount
                outRect?.right = spacing - (column + 1) * spacing / spanCount
                if (itemPosition < spanCount) { // top edge
                    outRect?.top = spacing
                }
                outRect?.bottom = spacing // item bottom
            }
        }

    }

}
