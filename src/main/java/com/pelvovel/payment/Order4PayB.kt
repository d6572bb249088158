/*
 * Holds signed WeChat prepay fields that PaymentCenter.requestPay copies into a PayReq; every
 * field defaults to an empty string.
 */
package com.pelvovel.payment

import com.google.gson.annotations.SerializedName
import com.pelvovel.universalib.standard.BaseB

class Order4PayB: BaseB(){
    var appid = ""
    var prepayid = ""
    var partnerid = ""

    /**
     * Gson reads the JSON key package into this field.
     */
    @SerializedName("package")
    var packageStr = ""
    var noncestr = ""
    var timestamp = ""
    var sign = ""
}
