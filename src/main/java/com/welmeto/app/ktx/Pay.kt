package com.welmeto.app.ktx

import com.pelvovel.repository.bean.Order4PayB

/**
 * The server's order (repository bean, with order number, Alipay string and trade id) as the
 * payment module's WeChat order; the signed fields are copied unchanged.
 */
fun Order4PayB.convertToPayB(): com.pelvovel.payment.Order4PayB {
    // Inside apply, this is the new order, so the receiver is kept as source.
    val source = this
    return com.pelvovel.payment.Order4PayB().apply {
        appid = source.appid
        prepayid = source.prepayid
        partnerid = source.partnerid
        packageStr = source.packageStr
        noncestr = source.noncestr
        timestamp = source.timestamp
        sign = source.sign
    }
}

/**
 * Plain form of [convertToPayB]; a null order gives an empty payment order, which the payment
 * SDK refuses.
 */
@JvmName("convertToPayBOf")
fun convertToPayB(order: Order4PayB?): com.pelvovel.payment.Order4PayB {
    return (order ?: Order4PayB()).convertToPayB()
}
