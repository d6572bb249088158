/*
 * Data holder extending BaseB whose balances are strings defaulting to "0.0", except
 * withdrawingAmount, which defaults to empty; the two status fields are ints.
 */
package com.pelvovel.repository.bean.me

import com.pelvovel.universalib.standard.BaseB

class WalletB : BaseB() {
    var allBalance: String = "0.0"//总收益
    var totalBalance: String = "0.0" //累计提现
    var freezeBalance: String = "0.0"
    var groupFreezeBalance: String = "0.0"
    var shopFreezeBalance: String = "0.0"
    var useableBalance: String = "0.0"//可提现
    var profitSharingCompany: Int = 0 //0:没有权限  1：有权限
    var withdrawStatus:Int = 0  //0:允许提现 1:锁定
    var withdrawingAmount:String="" //提现中金额
}
