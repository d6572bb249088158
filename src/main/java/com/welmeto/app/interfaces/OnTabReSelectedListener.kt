package com.welmeto.app.interfaces

/**
 * Implemented by main-tab fragments; called when their tab is tapped again while shown.
 */
interface OnTabReSelectedListener {
    /**
     * Fires only for a repeat tap on the shown tab, not when the tab first becomes selected.
     */
    fun onTabReSelected()
}
