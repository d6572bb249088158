// Stand-in for the X5 JsResult (wraps the system one).
package com.tencent.smtt.export.external.interfaces;

/**
 * Neither confirm nor cancel is offered here, unlike X5's JsResult.
 */
public class JsResult {
    private final android.webkit.JsResult result;

    public JsResult(android.webkit.JsResult result) {
        this.result = result;
    }
}
