/*
 * Wraps the WeChat open SDK for app payments. init must run first, because it creates and
 * registers the IWXAPI client. After that, requestPay copies an Order4PayB into a PayReq and sends
 * it to WeChat; no payment result is handled here.
 */
package com.pelvovel.payment

import android.content.Context
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 支付中心。
 */
object PaymentCenter {
    const val WEIXIN_APPID = "YOUR_WEIXIN_APPID"

    // 微信支付API
    private lateinit var payApi: IWXAPI

    fun init(context: Context){
        // The third argument turns on WeChat's signature check for this client.
        payApi = WXAPIFactory.createWXAPI(context, WEIXIN_APPID, true)
        payApi.registerApp(WEIXIN_APPID)
    }

    /**
     * 发起支付请求
     */
    fun requestPay(order4PayB: Order4PayB){
        val req = PayReq()
        req.appId = order4PayB.appid           //应用ID
        req.partnerId = order4PayB.partnerid   //商户ID
        req.prepayId = order4PayB.prepayid  //预支付交易会话ID
        req.packageValue = order4PayB.packageStr  //扩展字段
        req.nonceStr = order4PayB.noncestr     //随机字符串
        req.timeStamp = order4PayB.timestamp  //时间戳
        req.sign = order4PayB.sign      //签名
        // Throws UninitializedPropertyAccessException if init was never called, since payApi is
        // lateinit.
        payApi.sendReq(req)
    }
}
