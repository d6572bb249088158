package com.pelvovel.repository.bean.message

import com.pelvovel.universalib.standard.BaseB

/**
 * One row of the notification centre.
 */
class NotificationCenterListB : BaseB() {
    var title: String? = null
    var msg: String? = null
    /**
     * Seconds.
     */
    var createTime: Long = 0
    var readStatus = 0
    var appLink: String? = null
    /**
     * Decimal string; "0" when the notice carries no amount.
     */
    var amount: String = "0"
    var isRecharge = 0
}
