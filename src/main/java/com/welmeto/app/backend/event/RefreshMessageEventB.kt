package com.welmeto.app.backend.event

import com.pelvovel.universalib.standard.BaseB

/**
 * Asks the message lists to reload; type names the tab (page position) that should refresh.
 */
class RefreshMessageEventB(val type: Int) : BaseB()
