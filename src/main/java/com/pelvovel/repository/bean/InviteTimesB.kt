package com.pelvovel.repository.bean

/**
 *Used for显示邀请好友数量
 */
class InviteTimesB {
    /**
     * The count is kept as a string, empty by default.
     */
    var cnt = ""
}
