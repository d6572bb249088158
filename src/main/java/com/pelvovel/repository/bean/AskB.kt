package com.pelvovel.repository.bean

import com.pelvovel.universalib.standard.BaseB

/**
 * One person a member can ask in a circle (owner or guest).
 */
class AskB : BaseB() {
    var uid = 0
    var nickname: String? = null
    var photoUrl: String? = null
    /**
     * "0" owner, "1" admin, "2" guest, compared as strings.
     */
    var role: String? = null
    var remark: String? = null
    var replyCnt = 0
}
