// Stand-in for the Qiniu upload SDK's ResponseInfo.
package com.qiniu.android.http;

public class ResponseInfo {
    public final String error;

    public ResponseInfo(String error) {
        this.error = error;
    }

    public boolean isOK() {
        return error == null;
    }
}
