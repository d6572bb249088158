package com.welmeto.app.interfaces

/**
 * Implemented by screens that redraw when the user changes the font size; AppData calls it on
 * every open activity that implements it.
 */
interface ChangeFontSizeInterface {
    /**
     * Does nothing by default, so only screens that redraw need to override it.
     */
    fun onFontSizeChange(currentFontSize: Int) {
    }
}
