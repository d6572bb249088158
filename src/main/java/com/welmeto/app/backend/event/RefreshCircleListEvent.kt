/*
 * Holds gid, defaulting to -1, and joinToCircle, defaulting to false.
 */
package com.welmeto.app.backend.event

import com.pelvovel.universalib.standard.BaseB

class RefreshCircleListEvent(var gid: Int = -1, var joinToCircle: Boolean = false) : BaseB()
