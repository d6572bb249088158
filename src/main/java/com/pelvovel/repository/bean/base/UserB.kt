/*
 * Holds a logged-in user's tokens and their expiry strings, profile details, and status flags for
 * the phone, signing and bank card checks.
 */
package com.pelvovel.repository.bean.base

import com.pelvovel.universalib.standard.BaseB

/**
 *用户登录后的相关信息
 */
class UserB : BaseB {

    var access_token: String?
    var refresh_token: String? = null
    var id: String = "0"
    var key: String? = null
    var mobile: String = ""
    var nickname: String? = null
    var avatar: String? = null
    var wxUpdFlg: String? = null
    var wxUnionUpdFlg: String? = null
    var status: String? = null
    var ac_expires: String? = null
    var re_expires: String? = null
    //身份证上传签名标识
    var objectKey: String? = null
    //手机认证状态
    var mobileStatus: Int = 0
    //是否签约
    var yunSignStatus: Int = 0
    //银行卡是否进行验证
    var bankStatus: Int = 0

    /**
     * This is the only constructor, so every instance must be given an access token, although that
     * token may be null.
     */
    constructor(access_token: String?) : super() {
        this.access_token = access_token
    }

}
