/*
 * Extension functions give the platform WebView and the smtt SDK WebView one shared setup and one
 * teardown. The @JvmName wrappers let Java callers pass the view as a plain argument. Call
 * initWebView before loading a page, and call destroyWebView once the view is no longer shown.
 * After destroy the view must not be used again.
 */
package com.welmeto.app.ktx

import android.annotation.SuppressLint
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView

/**
 * The app's standard settings for pages it shows: JavaScript and DOM storage on, pages fitted to
 * the view width, no zoom controls, no http scripts inside https pages.
 */
@SuppressLint("SetJavaScriptEnabled")
fun WebView.initWebView() {
    settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
        databaseEnabled = true
        useWideViewPort = true
        loadWithOverviewMode = true
        builtInZoomControls = false
        displayZoomControls = false
        loadsImagesAutomatically = true
        cacheMode = WebSettings.LOAD_DEFAULT
        mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }
}

/**
 * The extension above compiles to a static initWebView(WebView), the same JVM signature as this
 * function, so the renamed JVM name keeps the two from clashing.
 */
@JvmName("initWebViewOf")
fun initWebView(webView: WebView) {
    webView.initWebView()
}

@SuppressLint("SetJavaScriptEnabled")
fun com.tencent.smtt.sdk.WebView.initWebView() {
    settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
        databaseEnabled = true
        useWideViewPort = true
        loadWithOverviewMode = true
        builtInZoomControls = false
        displayZoomControls = false
        loadsImagesAutomatically = true
        cacheMode = com.tencent.smtt.sdk.WebSettings.LOAD_DEFAULT
    }
}

/**
 * Stops the page, takes the view out of its parent and destroys it, so it holds no activity.
 */
fun WebView.destroyWebView() {
    // Any load in flight is stopped before the view leaves its parent. The removal only runs when
    // the parent is a ViewGroup.
    stopLoading()
    (parent as? ViewGroup)?.removeView(this)
    removeAllViews()
    destroy()
}

/**
 * Same JVM-name split as initWebViewOf, for the same clash with the extension.
 */
@JvmName("destroyWebViewOf")
fun destroyWebView(webView: WebView) {
    webView.destroyWebView()
}

fun com.tencent.smtt.sdk.WebView.destroyWebView() {
    stopLoading()
    (parent as? ViewGroup)?.removeView(this)
    destroy()
}
