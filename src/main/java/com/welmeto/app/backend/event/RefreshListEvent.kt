/*
 * Carries a TARGET_LIST value; the enum currently has one entry.
 */
package com.welmeto.app.backend.event

import com.pelvovel.universalib.standard.BaseB

class RefreshListEvent(var targetList: TARGET_LIST) : BaseB() {
    enum class TARGET_LIST {
        SEARCH_CIRCLE_LIST
    }
}
