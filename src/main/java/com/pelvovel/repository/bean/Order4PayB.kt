/*
 * Holds an order number and the payment parameters returned to pay it.
 */
package com.pelvovel.repository.bean

import com.google.gson.annotations.SerializedName
import com.pelvovel.universalib.standard.BaseB

class Order4PayB : BaseB() {
    var orderNo = ""
    var appid = ""
    var partnerid = ""
    var prepayid = ""
    /**
     * Gson maps the JSON key package to this field, since package is a Kotlin keyword.
     */
    @SerializedName("package")
    var packageStr = ""
    var noncestr = ""
    var timestamp = ""
    var sign = ""
    var orderStr = ""
    var tradeId = ""// 支付宝交易订单号
    var cardNo = ""

}
