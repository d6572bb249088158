// Stand-in for the WeChat open SDK's WXAPIFactory. It plays WeChat's part for a payment only: sendReq(PayReq) answers
// in the app's <package>.wxapi.WXPayEntryActivity, whose handleIntent hands the handler a PayResp. The answer is
// errCode 0 (paid) only for an order whose package the backend stand-in issued with trade_state=SUCCESS (after a
// test's own /__stub/pay call), else -1 (failed). Every other request (share, login) is not sent: WeChat is not installed.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String ERR_CODE = "wechat.pay.errCode";

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    Log.w("WXAPI", "WeChat is not installed: " + req.getClass().getSimpleName() + " not sent");
                    return false;
                }
                String pkg = ((PayReq) req).packageValue;
                // Only packageValue is read; the other fields and sign go unchecked here, unlike
                // WeChat.
                boolean paid = pkg != null && pkg.contains("trade_state=SUCCESS");
                context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(ERR_CODE, paid ? 0 : -1));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(ERR_CODE)) return false;
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
