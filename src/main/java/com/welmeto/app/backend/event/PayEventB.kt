/*
 * Wraps one mutable integer error code in a BaseB subtype.
 */
package com.welmeto.app.backend.event

import com.pelvovel.universalib.standard.BaseB

class PayEventB(var errorCode: Int) : BaseB()
