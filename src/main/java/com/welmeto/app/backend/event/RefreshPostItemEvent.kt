/*
 * Holds two required integer ids and needCommon, defaulting to false.
 */
package com.welmeto.app.backend.event

import com.pelvovel.universalib.standard.BaseB

class RefreshPostItemEvent(var gid: Int, var cid: Int, var needCommon : Boolean = false) : BaseB()
