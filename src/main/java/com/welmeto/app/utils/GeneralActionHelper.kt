/*
 * Sends the access and refresh tokens as one JSON object to the page's callRedRing function in the
 * WebView, under the 'setToken' action, and ignores the result.
 */
package com.welmeto.app.utils

import com.tencent.smtt.sdk.WebView
import com.pelvovel.universalib.ktx.toJson

class GeneralActionHelper(val webview: WebView) {

    fun setToken(accessToken: String, refreshToken: String) {
        val obtain = mapOf("accessToken" to accessToken, "refreshToken" to refreshToken)
        webview.evaluateJavascript("javascript:callRedRing('setToken','${obtain.toJson()}')") {
        }
    }
}
