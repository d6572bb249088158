/*
 * Holds one circle awaiting review, and every field has a non-null default.
 */
package com.pelvovel.repository.bean.circle

//待审核圈子
class WaitAuditCircleItemB {
    var gid : Int = 0
    var name : String = ""
    var headerUrl : String = ""
    var nickname : String = ""//圈主名字
}
