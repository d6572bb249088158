/*
 * Holds a circle member's identity, role, join and expiry values as mutable properties on BaseB;
 * unset numbers read 0 and strings read empty, never null.
 */
package com.pelvovel.repository.bean

import com.pelvovel.universalib.standard.BaseB

class CircleMemberB : BaseB() {
    var aiAccountStatus = 0
    var uid = 0
    var nickname: String = ""
    var role = 0
    var photoUrl: String = ""
    var isPermanent = 0
    var expireTime: Long = 0
    var expireDay: String = ""
    var expireDays = 0
    var joinTime: Long = 0
    var rechargeCount = 0
    var roleStr: String = ""
}
