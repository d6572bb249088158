/*
 * Describes one order. Each property except the last three is a nullable var with a private
 * setter, so other code can read it but cannot assign it. Time fields are Int, not Long.
 */
package com.pelvovel.repository.bean.post

import com.pelvovel.universalib.standard.BaseB

class OrderDetailB : BaseB() {
    /**
     * Null means the value was never set, so callers must handle null for every one of these.
     */
    var canal: Int? = null
        private set
    var addressId: Int? = null
        private set
    var createId: Int? = null
        private set
    var createTime: Int? = null
        private set
    var updateId: Int? = null
        private set
    var updateTime: Int? = null
        private set
    var id: Int? = null
        private set
    var isDel: Int? = null
        private set
    var mid: Int? = null
        private set
    var orderId: String? = null
        private set
    var payStatus: Int? = null
        private set
    var payTime: Int? = null
        private set
    var pid: Int? = null
        private set
    var productCoverUrl: String? = null
        private set
    var productName: String? = null
        private set
    var reason: String? = null
        private set
    var remarks: String? = null
        private set
    var count: Int? = null
        private set
    var sendCompany: String? = null
        private set
    var sendNo: String? = null
        private set
    var sendStatus: Int? = null
        private set
    var sendTime: Int? = null
        private set
    var skuId: Int? = null
        private set
    var source: String? = null
        private set
    var status: Int? = null
        private set
    var uid: Int? = null
        private set

    /**
     * These three are read-only strings that start empty and have no setter, unlike the properties
     * above.
     */
    val price =""
    val amount = ""
    val postFee = ""
}
