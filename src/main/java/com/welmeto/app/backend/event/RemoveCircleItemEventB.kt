/*
 * A data-free BaseB subtype; only its class tells it apart.
 */
package com.welmeto.app.backend.event

import com.pelvovel.universalib.standard.BaseB

class RemoveCircleItemEventB : BaseB()
