/*
 * Holds one search result entry: integer ids and codes default to zero, text fields to empty
 * strings, so none is null.
 */
package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

class CircleSearchItemB : BaseB() {
    var gid: Int = 0
    var hideMemberCount: Int = 0
    var isExpire: Int = 0
    var type: Int = 0
    var userRole: Int = 0
    var headerUrl: String = ""
    var intro: String = ""
    var memberCnt: String = ""
    var name: String = ""
    var ownerNickname: String = ""
    var memberCntStr: String = ""
}
