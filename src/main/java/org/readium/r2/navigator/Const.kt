package org.readium.r2.navigator

/**
 * Reader constants.
 */
object Const {
    /** SharedPreferences file of the reader: settings, reading positions and the server port per book. */
    const val SPName = "r2_reader"
}
