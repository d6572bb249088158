package com.pelvovel.repository.bean.me

import com.pelvovel.universalib.standard.BaseB

/**
 * accessToken is the only constructor argument; every other field starts at its default.
 */
class UserInfoB(var accessToken: String?)  : BaseB(){
    var uid: Int = 0
//    微信号
var wxNickname: String = ""
//    昵称
    var nickname: String = ""
    /**
     * Null when the response has no postCount.
     */
    var postCount: PostCount? = null
    var cardId: String? = null
    var realname: String? = null
    /**
     * authStatus : 1      0:没有打开实名认证菜单; 1:未认证；2:审核中；3:已认证 ; 4:未通过;
     * photoUrl :
     * postCount : {"collectCnt":4,"reportCnt":6} | null
     * accessToken :
     * uid : 2
     */
    var photoUrl: String = ""
    /**
     * 0 means the verification menu is off; see the list above for the other states.
     */
    var authStatus = 0
    var uidStr: String? = null
    var imUserId: String? = null
    var verifyMenu: Int = 0
    //is verify adm 0:is not verify 1:is verify
    var cardType: Int = 0
//    0：注销成功 1：未标记 2：审核中
    var logoutStatus: Int = 0

    /**
     * Declared open so it can be subclassed, unlike the outer class.
     */
    open class PostCount : BaseB(){
        var collectCnt = 0
        var reportCnt = 0
    }
}
