// Stand-in for the WeChat open SDK's WXAPIFactory. WeChat is never installed here: registerApp and
// sendReq answer false, nothing is sent and no payment is ever made.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Log.w("WXAPI", "WeChat is not installed: " + req.getClass().getSimpleName() + " not sent");
                return false;
            }
        };
    }
}
