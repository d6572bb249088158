/*
 * Lists menu ids to open and to close for one gid.
 */
package com.pelvovel.repository.bean.request

class MenuManageRequestB {
    var gid = 0
    var open: ArrayList<Int>? = null
    var close: ArrayList<Int>? = null
}
