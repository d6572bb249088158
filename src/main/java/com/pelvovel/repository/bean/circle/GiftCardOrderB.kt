/*
 * Describes one gift card order: identifiers, purchase time as a Long, status and fee codes, and
 * nullable group display text.
 */
package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

class GiftCardOrderB : BaseB() {
    var cardId: String = ""
    var buyTime: Long = 0
    var cardNo: String? = null
    var cardStatus: Int = 0
    var feeType: Int = 0
    var gid: Int = 0
    var joinFee: Int = 0
    var giftCardFee: Double = 0.0
    var giftCardFeeStr: String? = null
    var groupHeaderUrl: String? = null
    var groupName: String? = null
    var groupOwnerName: String? = null
}
