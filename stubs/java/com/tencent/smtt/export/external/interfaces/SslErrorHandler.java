// Stand-in for the X5 SslErrorHandler (wraps the system one).
package com.tencent.smtt.export.external.interfaces;

/**
 * Only cancel is offered here; X5's handler also has proceed.
 */
public class SslErrorHandler {
    private final android.webkit.SslErrorHandler handler;

    public SslErrorHandler(android.webkit.SslErrorHandler handler) {
        this.handler = handler;
    }

    public void cancel() {
        if (handler != null) handler.cancel();
    }
}
