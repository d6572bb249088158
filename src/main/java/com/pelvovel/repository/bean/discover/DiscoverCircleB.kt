/*
 * Holds one circle listing for the discover screen, and getFeeText turns its type and a fee into
 * display text.
 */
package com.pelvovel.repository.bean.discover

import com.pelvovel.universalib.standard.BaseB

class DiscoverCircleB : BaseB() {
    var gid = 0
    var headerUrl : String = ""
    var isExpire = 0
    var intro : String = ""
    var memberCnt = 0
    var name : String = ""
    //type=0免费圈子，不显示fee  type=1付费圈子，显示fee
    var type = 0
    var userRole = 0
    var ownerNickname : String = ""
    var memberCntStr : String = ""
    var fee : String = ""

    /**
     * This uses the fee argument, not the field. For example, type 1 with "5" gives "￥5元", type 0
     * gives "免费", and any other type gives an empty string.
     */
    fun getFeeText(fee : String) : String {
        if (type == 0) return "免费"
        if (type == 1) return "￥$fee" + "元"
        return ""
    }
}
