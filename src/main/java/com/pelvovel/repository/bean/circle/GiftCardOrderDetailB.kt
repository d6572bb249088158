/*
 * Holds order detail: a verification indicator, notice strings, and nested card info combining
 * group, owner and giver details with fees.
 */
package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

class GiftCardOrderDetailB : BaseB() {
    var joinVerify: Int = 0
    var notices: List<String>? = null
    var cardInfo: CardInfoBean? = null

    /**
     * Fees appear both as numbers and as preformatted strings; every string here is nullable.
     */
    class CardInfoBean {
        var giftCardFeeStr: String? = null
        var feeType: Int = 0
        var gid: Int = 0
        var joinFee: Int = 0
        var groupName: String? = null
        var ownerPhoto: String? = null
        var groupOwnerName: String? = null
        var groupHeaderUrl: String? = null
        var joinFeeStr: String? = null
        var giftCardFee: Double = 0.0
        var giverNickname: String? = null
        var giverPhoto: String? = null
    }
}
