/*
 * Reader event holding an action type (one of the constants below) and optional text.
 */
package org.readium.r2.navigator

import com.pelvovel.universalib.standard.BaseB

class ReaderActionEventB (val type: Int, val msg: String?) : BaseB() {

    companion object {
        const val ACTION_TO_CIRCLE = 1
        const val ACTION_SHARE_TEXT = 2
    }
}
