/*
 * Drives the post page inside a WebView by passing JSON payloads to the page's callRedRing
 * function. The payloads carry the tokens, the post flags and the text sizes, each under its own
 * action name.
 */
package com.welmeto.app.utils

import com.tencent.smtt.sdk.WebView
import com.pelvovel.universalib.ktx.toJson

class ProductActionHelper(val webview: WebView) {

    fun setToken(accessToken: String, refreshToken: String) {
        val obtain = mapOf("accessToken" to accessToken, "refreshToken" to refreshToken)
        webview.evaluateJavascript("javascript:callRedRing('setToken','${obtain.toJson()}')") {
        }
    }

    /**
     * 设置帖子信息（gid、cid、isGood、isTop）
     */
    fun setPostInfo(gid: Int, cid: Int, isGood: Int, isTop: Int = 0) {
        // isTop is sent as 0 when the caller omits it.
        val obtain = mapOf("gid" to gid, "cid" to cid, "isGood" to isGood, "isTop" to isTop)
        webview.evaluateJavascript("javascript:callRedRing('setPostInfo','${obtain.toJson()}')") {
        }
    }

    /**
     * 设置页面适配，字体大小等
     */
    fun changeFontSize(fontSize: Int, titleSize: Int) {
        // Sizes are sent as CSS pixel strings under the 'changeStyle' action. For example,
        // fontSize 16 becomes "16px".
        val obtain = mapOf("fontSize" to "${fontSize}px", "titleSize" to "${titleSize}px")
        webview.evaluateJavascript("javascript:callRedRing('changeStyle','${obtain.toJson()}')") {
        }
    }
}
