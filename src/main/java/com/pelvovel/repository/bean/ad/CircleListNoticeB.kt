package com.pelvovel.repository.bean.ad

import com.pelvovel.universalib.standard.BaseB

/**
 * Notice banner above the circle list.
 */
class CircleListNoticeB : BaseB() {
    var id = 0
    var title: String? = null
}
