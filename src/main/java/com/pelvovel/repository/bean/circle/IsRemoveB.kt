/*
 * Carries one read-only integer set at construction, defaulting to zero.
 */
package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

class IsRemoveB : BaseB {

    val isRemove: Int

    @JvmOverloads
    constructor(isRemove: Int = 0) {
        this.isRemove = isRemove
    }
}
