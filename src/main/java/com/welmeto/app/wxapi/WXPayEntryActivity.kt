/*
 * Receives the WeChat payment result. onCreate hands the launch intent to the WeChat API, which
 * calls onResp on this activity. The error code is posted on the event bus, and then the screen
 * closes.
 */
package com.welmeto.app.wxapi

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelvovel.payment.PaymentCenter
import com.pelvovel.universalib.utils.EventBusPro
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.welmeto.app.backend.event.PayEventB

/**
 * 微信支付结果页：微信客户端在此回调支付结果（errCode 0 成功，-1 失败，-2 取消），
 * 结果以 PayEventB 发出，与支付宝的结果一样由各支付页处理。
 */
class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, PaymentCenter.WEIXIN_APPID, true).handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        EventBusPro.post(PayEventB(resp.errCode))
        // finish runs right after posting, so the activity lives only as long as the callback.
        finish()
    }
}
