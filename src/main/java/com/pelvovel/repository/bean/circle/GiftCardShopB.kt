/*
 * Holds gift card purchase data for one group; here giftCardFee and joinFee are non-null strings,
 * not numbers.
 */
package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

class GiftCardShopB : BaseB() {
    var feeType: Int = 0

    var gid: Int = 0

    var isWeixinMerchantId: Int = 0

    var giftCardFee: String = ""

    var groupHeaderUrl: String? = null

    var groupName: String? = null

    var groupOwnerName: String? = null

    var joinFee: String = ""

    var giftCardFeeStr: String? = null
}
