/*
 * Pairs an integer indicator with text content, defaulting to zero and empty.
 */
package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

class CircleNewestNoticeB : BaseB() {
    var hasNew: Int = 0
    var content: String = ""
}
