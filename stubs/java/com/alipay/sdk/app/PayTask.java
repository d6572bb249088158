// Stand-in for the Alipay SDK's PayTask. No payment is made here: payV2 answers resultStatus 9000 (paid) only for an
// order string whose trade_status is TRADE_SUCCESS, which the backend stand-in issues only after a test's own
// /__stub/pay call; every other order answers 4000 (payment failed).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * showLoading is ignored; the SDK shows a spinner.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        boolean paid = orderInfo != null && orderInfo.contains("trade_status=TRADE_SUCCESS");
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "4000");
        result.put("memo", paid ? "" : "支付宝不可用");
        result.put("result", "");
        return result;
    }
}
