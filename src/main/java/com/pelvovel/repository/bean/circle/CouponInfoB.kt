package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

/**
 * Coupon offered when joining or renewing; the amounts are decimal strings.
 */
class CouponInfoB : BaseB() {
    var couponNo: String? = null
    var amount: String? = null
    var before: String? = null
    var after: String? = null
    var couponExpireStr: String? = null
    var couponCondition: String? = null
}
