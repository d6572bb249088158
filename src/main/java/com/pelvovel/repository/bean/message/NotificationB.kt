/*
 * Holds one notification on BaseB; every string defaults to empty and every number to zero.
 */
package com.pelvovel.repository.bean.message

import com.pelvovel.universalib.standard.BaseB

class NotificationB : BaseB() {
    var createTime: Long = 0
    var icon = ""
    var id = 0
    var link = ""
    var msg = ""
    var readStatus = 0
    var title = ""
    var type = 0
    var typeName = ""
    var appLink = ""
}
