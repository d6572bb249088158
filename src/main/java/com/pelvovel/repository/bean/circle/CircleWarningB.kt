package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

class CircleWarningB : BaseB() {
    var id = 0
    var content: String? = null
}
