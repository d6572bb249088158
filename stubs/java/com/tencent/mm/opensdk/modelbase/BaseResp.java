// Stand-in for the WeChat open SDK's response base class (the answer WeChat hands back to the app).
package com.tencent.mm.opensdk.modelbase;

/**
 * Only errCode is kept; the SDK's response also carries errStr and transaction.
 */
public abstract class BaseResp {
    public int errCode;
}
