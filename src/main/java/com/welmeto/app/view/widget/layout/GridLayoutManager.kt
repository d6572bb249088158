package com.welmeto.app.view.widget.layout

/**
 * Column layout for ViewManageLayout: items fill rows of spanCount equal cells, left to right.
 */
class GridLayoutManager(val spanCount: Int) {
    /**
     * A zero span would divide by zero when ViewManageLayout works out its cell width.
     */
    init {
        require(spanCount > 0) { "spanCount must be positive" }
    }
}
