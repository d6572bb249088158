/*
 * Sends post-image render requests to JavaScript running in the WebView. generateImage passes the
 * theme, layout, post and optional invite-user map as JSON to callRRRender, and
 * updateColorAndLayoutType resends the same call with only theme and layout.
 */
package com.welmeto.app.utils

import android.webkit.WebView
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.universalib.ktx.toJson

class ArticleShareActionHelper(val webview: WebView) {

    fun generateImage(postItem: PostItemB, layoutType: String, colorType: String, inviteUserMap: Map<String, String?>?) {
        val render = hashMapOf<String, Any?>("theme" to colorType, "layout" to layoutType, "info" to postItem)
        render.put("userInfo",inviteUserMap)
        webview.evaluateJavascript("javascript:callRRRender('postImage',${render.toJson()})") {

        }
    }

    fun updateColorAndLayoutType(layoutType: String, colorType: String) {
        // This payload carries only the theme and layout keys, with no info or userInfo entries.
        val render = hashMapOf("theme" to colorType, "layout" to layoutType)
        webview.evaluateJavascript("javascript:callRRRender('postImage',${render.toJson()})") {

        }
    }
}
