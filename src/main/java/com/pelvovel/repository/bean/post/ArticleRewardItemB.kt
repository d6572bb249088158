package com.pelvovel.repository.bean.post

import com.pelvovel.universalib.standard.BaseB

/**
 * 打赏动态实体
 **/
class ArticleRewardItemB : BaseB() {
    /**
     * isAnonymous is an int flag, not a Boolean: 0 means named, 1 means anonymous.
     */
    var isAnonymous = 0 //0非匿名1匿名
    var uid = 0//用户uid
    var photoUrl = "" //头像
    var nickname = ""//昵称
    /**
     * The amount stays a String as received, so no numeric rounding is applied here.
     */
    var fee = ""//打赏金额
    var time = 0L //打赏时间
}
