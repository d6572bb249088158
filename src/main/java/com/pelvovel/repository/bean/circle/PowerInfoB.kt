/*
 * Holds circle status flags as nullable strings. Each is null until set, and the doc comment shows
 * 0 as a sample value.
 */
package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

class PowerInfoB : BaseB() {
    /**
     * JoinCouponStatus : 0
     * RechargeCouponStatus : 0
     * RechargeNoticeStatus : 0
     * Status : 0
     */
    var joinCouponStatus: String? = null
    var rechargeCouponStatus: String? = null
    var rechargeNoticeStatus: String? = null
    var statStatus: String? = null

    var status: String? = null
}
