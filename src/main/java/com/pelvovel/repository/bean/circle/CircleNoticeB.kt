package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

/**
 * One circle notice (a post marked as notice).
 */
class CircleNoticeB : BaseB() {
    var cid = 0
    var content: String? = null
    /**
     * Seconds.
     */
    var time: Long = 0
    var attachStatus = 0
    var picStatic = 0
    var isNewestNotice = false
}
