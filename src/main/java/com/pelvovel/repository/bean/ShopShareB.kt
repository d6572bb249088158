/*
 * Holds a shared shop item's data: display text, prices and fees kept as strings, a sales count,
 * images, and the sharing agent's code and profile.
 */
package com.pelvovel.repository.bean

import com.pelvovel.universalib.standard.BaseB

class ShopShareB : BaseB() {

    var name: String? = null
    var coverUrl: String? = null
    var sellCnt: Int = 0
    var cashbackAmonut: String = ""
    var displayPrice: String = ""
    var postFee: String = ""
    var price: String = ""
    var intro: String? = null
    var detail: String? = null
    var pid: String = ""
    var agentCode: String = ""
    var nickname: String = ""
    var photoUrl: String = ""
    var attachmentList: List<String>? = null
}
