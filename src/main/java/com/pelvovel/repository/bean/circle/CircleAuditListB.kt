package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

/**
 * One row of the join-application list; id is the application id.
 */
class CircleAuditListB : BaseB() {
    var id = 0
    var gid = 0
    var uid = 0
    var nickname: String? = null
    var photo: String? = null
    var groupName: String? = null
    var remark: String? = null
    var applyPic: String? = null
    /**
     * Seconds.
     */
    var time: Long = 0
    var verifyStatus = 0
}
