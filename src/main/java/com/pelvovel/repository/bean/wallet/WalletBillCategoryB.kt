package com.pelvovel.repository.bean.wallet

import com.pelvovel.universalib.standard.BaseB

/**
 * The meaning of purpose depends on type, since the same code means different things for income
 * and for payment.
 */
class WalletBillCategoryB:BaseB() {
    var amount:String=""//金额
    var name:String=""//名称
    var type:Int=0//类型"1，收入，2支出"
    var purpose:Int=0//用途：收入类 1:解冻提现,2:回退提现金额,3:分享赚佣金,4:成功申请提现,5:模卡结算赚佣金
    // 支出类 1:申请提现,2:减薪酬,3:模卡分享佣金,4:退押金,5:升级模卡
}
