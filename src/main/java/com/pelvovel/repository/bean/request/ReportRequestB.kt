package com.pelvovel.repository.bean.request

import com.pelvovel.universalib.standard.BaseB

class ReportRequestB : BaseB() {
    var gid: String? = null
    var cid: String? = null
    var type: String? = null
    var reason: String? = null
    /**
     * "0" reports the circle, "1" a post.
     */
    var content: String? = null
    var picList: ArrayList<String>? = null
}
