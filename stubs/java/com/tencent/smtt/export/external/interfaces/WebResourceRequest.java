// Stand-in for the X5 WebResourceRequest (wraps the system one).
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

/**
 * Only the URL is exposed here; the real request also gives the method, headers and main-frame
 * flag.
 */
public class WebResourceRequest {
    private final android.webkit.WebResourceRequest request;

    public WebResourceRequest(android.webkit.WebResourceRequest request) {
        this.request = request;
    }

    public Uri getUrl() {
        return request.getUrl();
    }

    @Override
    public String toString() {
        return String.valueOf(getUrl());
    }
}
