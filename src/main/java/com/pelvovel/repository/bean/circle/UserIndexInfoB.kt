/*
 * Holds one user's profile and counters within a circle. Counts come as preformatted strings that
 * default to empty, while status and role fields are Ints that default to 0.
 */
package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

class UserIndexInfoB : BaseB() {
    var aiAccountStatus = 0
    var bePraisedCnt: String = ""
    var comCnt: String = ""
    var contentCnt: String = ""
    var contentCntStr: String = ""
    var imStatus = 0
    var isPermanent = 0
    var joinTime: Long = 0
    var myRole = 0
    var nickname: String? = null
    var photoUrl: String? = null
    var rechargeCount = 0
    var remark: String? = null
    var replyCnt: String = ""
    var role = 0
    var uid = 0
    var uidStr: String = ""
    var roleStr: String = ""

}
