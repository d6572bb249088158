package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

/**
 * One join application in detail.
 */
class AuditDetailB : BaseB() {
    var photo: String? = null
    var nickname: String? = null
    var groupName: String? = null
    /**
     * Seconds.
     */
    var time: Long = 0
    var remark: String? = null
    var applyPic: String? = null
    var verifyStatus = 0
}
