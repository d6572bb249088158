package com.pelvovel.repository.bean

import com.pelvovel.universalib.standard.BaseB

/**
 * A post attachment (file or voice).
 */
class AttachInfoB : BaseB() {
    var attachId: Long = 0
    var url: String? = null
    /**
     * Voice length in seconds.
     */
    var soundTime: Float = 0f
    /**
     * Formatted file size, for example "1.2M".
     */
    var size: String? = null
}
