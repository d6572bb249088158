package com.pelvovel.repository.bean.post

import com.pelvovel.universalib.standard.BaseB

/**
 * The post a forward points to.
 */
class ForwardDetailB : BaseB() {
    var gid = 0
    var cid = 0
    var content: String? = null
    var nickname: String? = null
    var type = 0
    var isDel = 0
    var picStatus = 0
    var picUrl: String? = null
    var isProduct = 0
    var isLongText = 0
}
