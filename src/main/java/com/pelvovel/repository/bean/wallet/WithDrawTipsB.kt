/*
 * Holds a withdrawal amount, two optional tip texts and the list of withdrawal options, each with
 * an amount and a channel code.
 */
package com.pelvovel.repository.bean.wallet

import com.pelvovel.universalib.standard.BaseB

import java.util.ArrayList

class WithDrawTipsB : BaseB() {
    var amount: Double = 0.0  //当前提现金额
    var comment1: String? = null //提现最低200，累计收益满200元可提现 评论
    var comment2: String? = null //当前提现金额 增加一句提示
    /**
     * Starts as an empty mutable list.
     */
    var list = ArrayList<WithdrawTypeB>()  //选择当前提现类型

    //选择当前提现类型
    class WithdrawTypeB : BaseB() {
        var amount = ""  //金额
        var canal = 0  //渠道：0:未知(即未选择),1:支付宝,2:微信(支付宝与微信一个用户只会绑定一个)
    }

}
