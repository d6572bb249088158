package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

/**
 * Unread count of one circle.
 */
class CircleNotificationB : BaseB() {
    var gid = 0
    var cnt = 0
}
