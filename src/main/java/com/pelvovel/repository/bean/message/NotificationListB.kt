/*
 * Wraps a nullable mutable list of NotificationB items, null until assigned.
 */
package com.pelvovel.repository.bean.message

import com.pelvovel.universalib.standard.BaseB

class NotificationListB : BaseB() {
    var list: MutableList<NotificationB>? = null
}
