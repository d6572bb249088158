/*
 * Drives rendering in a web page by calling the page's callRRRender function through
 * evaluateJavascript, with arguments built as JSON from Kotlin maps. Each call ignores the
 * script's result. Font sizes are sent as "<n>px" strings.
 */
package com.welmeto.app.utils

import com.tencent.smtt.sdk.WebView
import com.pelvovel.universalib.ktx.toJson

class ArticleDisplayActionHelper(val webview: WebView) {

    fun renderHtml(html: String, fontSize: Int) {
        // If the html is wrapped in double quotes, the first and last characters are dropped, so
        // "\"<p>a</p>\"" becomes "<p>a</p>". In both branches the JSON is passed as an object
        // literal. generateImage and changeFontSize instead wrap their JSON in single quotes, so
        // the page receives a string there.
        if (html[0] == '"') {
            val s = html.substring(1, html.length - 1)
            val map = mapOf(
                "html" to s,
                "style" to mapOf("fontSize" to "${fontSize}px")
            )

            val j = "javascript:callRRRender('render'," + map.toJson() + ")"
            webview.evaluateJavascript(j){}
        } else {

            val s = "javascript:callRRRender('render'," + mapOf(
                "html" to html,
                "style" to mapOf("fontSize" to "${fontSize}px")
            ).toJson() + ")"
            webview.evaluateJavascript(s){}
        }
    }

    fun generateImage(layoutType: String, colorType: String) {
        val map = mapOf("color" to colorType, "layout" to layoutType)
        webview.evaluateJavascript("javascript:callRRRender('renderImage','" + map.toJson() + "')"){}
    }

    fun changeFontSize(fontSize: Int, titleSize: Int) {
        val map = mapOf("fontSize" to "${fontSize}px", "titleSize" to "${titleSize}px")
        webview.evaluateJavascript("javascript:callRRRender('changeStyle','" + map.toJson() + "')"){}
    }
}
