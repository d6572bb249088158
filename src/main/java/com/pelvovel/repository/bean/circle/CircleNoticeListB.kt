/*
 * Separates one latest notice from a list of older ones; both may be null.
 */
package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

class CircleNoticeListB : BaseB() {
    var latestNotice: CircleNoticeB? = null
    var oldNotice: List<CircleNoticeB>? = null
}
