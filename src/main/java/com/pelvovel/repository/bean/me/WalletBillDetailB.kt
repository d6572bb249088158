package com.pelvovel.repository.bean.me

import com.pelvovel.universalib.standard.BaseB

class WalletBillDetailB : BaseB() {
    /**
     * -1 marks a record with no sid set.
     */
    var sid: Int =-1
    // 0-推广 1-提现 2-退款 3-打赏 4-加精
    var type: Int = 0
    // 0:失败，1：成功，2：申请中
    var status: Int = -1
    /**
     * status starts at -1, outside the 0 to 2 range, until it is filled in.
     */
    var statusStr: String = ""
    //订单号；退款时，指的是打赏、加精时的tradeId
    var tradeId: String = ""
    //退款时，展示用户昵称，并关联群聊；打赏、加精展示用户昵称；提现为空
    var nickname: String = ""
    //退款对应的群聊信息
    var groupName: String = ""
    //流水金额
    var amount: Double = 0.0
    //手续费
    var poundage: Double = 0.0
    //开始时间
    var startTime: Long = 0L
    //到账时间
    var endTime: Long = 0L
    //流水类型
    var message: String = ""
    //提现用途
    var purpose: Int = 0
    //提现类型
    var typeName: String = ""

}
