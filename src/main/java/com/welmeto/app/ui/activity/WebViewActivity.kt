/*
 * Shows a web page inside the activity, taking the URL and title from intent extras or, when
 * started with a data URI, from that URI with its scheme prefix removed. Once the view is
 * attached, the toolbar is built first and the web view is set up, given cookies for the URL and
 * loaded; an empty URL closes the screen instead. Page-start and page-finish callbacks drive a
 * simulated progress bar, which a timer task advances until the page finishes. An optional menu
 * copies the URL or opens it in an external browser, and Back steps through web history before
 * closing the activity.
 */
package com.welmeto.app.ui.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Browser
import android.util.Log
import android.view.View

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.pelvovel.repository.net.core.cookies.CookieCenter
import com.pelvovel.universalib.ktx.copyContent
import com.pelvovel.universalib.ktx.hideAllViews
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.WebViewPresenter
import com.welmeto.app.view.dialog.MenuDialog
import kotlinx.android.synthetic.main.activity_web_normal.*

import java.util.Timer
import java.util.TimerTask

/**
 * 内嵌h5页面
 */
class WebViewActivity : MVPBaseActivity<WebViewActivity, WebViewPresenter>() {

    //进度条定时器
    private var progressBarTimer: Timer? = null
    /**
     * Set in beforeViewAttach and read by cookie sync, loading and the menu; it is an empty string
     * when there is neither an extra nor a data URI.
     */
    private lateinit var targetUrl: String
    /**
     * Shown in the toolbar; when the TARGET_TITLE extra is absent, onPageFinished replaces it with
     * the page title.
     */
    private lateinit var targetTitle: String
    private lateinit var toolBar: ToolBarManager
    /**
     * Guards startLoading so a second onPageStarted call does not create another timer.
     */
    private var isLoading: Boolean = false
    private var currentScale = 0f

    override fun getLayoutResID(): Int = R.layout.activity_web_normal

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        // Missing extras become empty strings, so both lateinit fields are set before initWebViews
        // reads them.
        targetUrl = intent.getStringExtra(Const.TARGET_URL) ?: ""
        targetTitle = intent.getStringExtra(Const.TARGET_TITLE) ?: ""
        intent.data?.run {
            val subStart = "$scheme://".length
            var targetStr = toString().substring(subStart)
            if (!targetStr.contains("http") &&
                !targetStr.contains("http") && !targetStr.contains("ftp") &&
                !targetStr.contains("rtsp") && !targetStr.contains("mms")
            ) {
                targetStr = "http://$targetStr"
            }
            Logger.e("targetStr $targetStr")
            targetUrl = targetStr
            // The title defaults to the URL text; since such launches carry no TARGET_TITLE extra,
            // the page title later replaces it.
            targetTitle = targetStr
        }
    }


    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)

        // The toolbar must exist before any page finishes, because onPageFinished calls
        // toolBar.setTitle on the lateinit field.
        initToolBar()
        initWebViews()
    }

    protected fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        toolBar = ToolBarManager.with(this, contentView)
            .setBackgroundColor(R.color.colorPrimary)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
            .setTitle(targetTitle)

        // The more button is shown unless the caller passes needMoreBtn as false.
        if (intent.getBooleanExtra("needMoreBtn", true)) {
            toolBar.setRightMenuIconRes(R.drawable.ic_black_more).setRightMenuIconClickListener(View.OnClickListener {
                showWebMenu()
            })
        }
    }


    /**
     * 展示菜单
     */
    private fun showWebMenu() {
        // These labels also serve as the keys matched in the click handler, so both places must
        // change together.
        val menuList = arrayListOf<String>().apply {
            add("复制链接")
            add("使用浏览器打开")
        }
        (MenuDialog().transmitMenu(menuList).show(this) as MenuDialog).setOnMenuClickV2 { menu ->
            when (menu) {
                "复制链接" -> {
                    copyContent(this@WebViewActivity, targetUrl) {
                        showToast("已复制至剪贴板")
                    }
                }
                "使用浏览器打开" -> {
                    val uri: Uri = Uri.parse(targetUrl)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    // This extra tells the browser to reuse one window for requests from this
                    // package.
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.packageName)
                    // When no app can view the URI, the failure is only logged and the user gets
                    // no message.
                    try {
                        context.startActivity(intent)
                    } catch (ex: ActivityNotFoundException) {
                        Log.w("URLSpan", "Actvity was not found for intent, $intent")
                    }
                }
            }
        }
    }

    protected fun initWebViews() {
        findViewById<WebView>(R.id.webview)!!.apply {
            settings.apply {
                javaScriptEnabled = true
                // The marker is appended straight onto the default agent string, with no
                // separator.
                userAgentString = userAgentString + "RedRing"
                allowFileAccess = false
                // Pinch zoom works while the on-screen zoom buttons stay hidden.
                builtInZoomControls = true
                setDisplayZoomControls(false)
                databaseEnabled = true
                setAppCacheEnabled(true)
                domStorageEnabled = true
                setCacheMode(WebSettings.LOAD_DEFAULT)
                setLoadsImagesAutomatically(true)
                // Together with useWideViewPort, pages use their viewport width and are zoomed out
                // to fit the screen.
                loadWithOverviewMode = true
                useWideViewPort = true
                // The mixed-content setting is applied only on API levels above 21.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                }
            }
            // Cookies are synced before the load starts so that the first request carries them.
            CookieCenter.getInstance().synCookies(this@WebViewActivity.context, targetUrl)

            requestFocus()
            scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            isVerticalScrollBarEnabled = true
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    Logger.i("shouldOverrideUrlLoading url=" + request.toString())
                    // A null request gives the text "null", which fails the http check and goes
                    // down the intent branch.
                    val url = request?.url.toString()
                    // Both http and https stay in the web view; other schemes go to the system,
                    // and returning true stops the web view from loading them even when no app
                    // handles them.
                    if (!url.startsWith("http")) {
                        try {
                            //处理非http、https开头的URL
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(url)
                            )
                            // NEW_TASK and SINGLE_TOP open the handling app in its own task and
                            // reuse its top instance.
                            intent.flags =
                                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        } catch (e: Exception) {
                        }
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, request)
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    Logger.i("onPageStarted $url")
                    startLoading()
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    Logger.i("onPageFinished $url")
                    endLoading()
                    var title = view?.title

                    //加载完才有title
                    if (title.isNullOrEmpty().not() && intent.getStringExtra(Const.TARGET_TITLE) == null) {
                        toolBar.setTitle(title!!)
                    }
                }

                override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
                    super.onScaleChanged(view, oldScale, newScale)
                    currentScale = newScale
                }

                override fun onReceivedSslError(
                    view: WebView?,
                    handler: SslErrorHandler?,
                    error: SslError?
                ) {
                    super.onReceivedSslError(view, handler, error)
                    // Cancelling stops any page with a certificate error instead of continuing the
                    // load.
                    handler?.cancel()
                }
            }

            setWebChromeClient(object : WebChromeClient() {
                override fun onJsAlert(
                    view: WebView?,
                    url: String?,
                    message: String?,
                    result: JsResult?
                ): Boolean {
                    Logger.i("onJsAlert")
                    return super.onJsAlert(view, url, message, result)
                }
            })

            // An empty URL shows a toast and then calls onBackPressed, which finishes the activity
            // because there is no history.
            if (targetUrl.isEmpty()) {
                showToastFail("url不能为空")
                onBackPressed()
                return@apply
            }
            loadEverThing(targetUrl)

            // The proxy is registered under the name RRJSBridge after the first load has been
            // queued.
            addJavascriptInterface(AndroidNativeProxy(), "RRJSBridge")
        }
    }

    /**
     * http and https URLs are loaded with an empty header map, while any other string is passed to
     * the single-argument loadUrl.
     */
    fun loadEverThing(str: String) {
        val params = HashMap<String, String>()
        if (str.startsWith("http:") || str.startsWith(
                "https:"
            )
        ) findViewById<WebView>(R.id.webview)?.loadUrl(str, params)
        else findViewById<WebView>(R.id.webview)?.loadUrl(str)
    }

    override fun onBackPressed() {
        // Back first walks the web history and closes the activity only when there is nothing left
        // to go back to.
        if (webview.canGoBack()) {
            webview.goBack()
        }else{
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // JavaScript is turned on again on each resume, because onDestroy turns it off.
        findViewById<WebView>(R.id.webview)?.settings?.javaScriptEnabled = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Teardown order: detach the client so no callbacks reach the finished activity, stop
        // loading, drop child views, then destroy; webview must not be used after this.
        webview.apply {
            setWebViewClient(null)
            settings?.javaScriptEnabled = false
            stopLoading()
            removeAllViews()
            destroy()
        }
        releaseAllWebViewCallback()
    }

    /**
     * 通过反射清空 BrowserFrame 的 sConfigCallback
     */
    private fun releaseAllWebViewCallback() {
        try {
            // The platform class and static field are looked up by reflection, and if either is
            // missing the exception is swallowed so nothing happens.
            val field = Class.forName("android.webkit.BrowserFrame")
                .getDeclaredField("sConfigCallback")
            if (field != null) {
                field.isAccessible = true
                // A null receiver sets the static field, here to null.
                field[null] = null
            }
        } catch (e: NoSuchFieldException) {
        } catch (e: ClassNotFoundException) {
        } catch (e: IllegalAccessException) {
        }
    }

    private fun startLoading() {
        if (isLoading) return
        isLoading = true
        // Progress restarts from 0 for each new load.
        progressbar.progress = 0
        progressbar.visibility = View.VISIBLE
        progressBarTimer = Timer()
        // The first tick comes after 1000 ms and later ticks every 100 ms, on the timer's
        // background thread.
        progressBarTimer?.schedule(ProgressBarTask(), 1000, 100)
    }

    private fun endLoading() {
        progressBarTimer?.cancel()
        // 1000 marks completion, above the 900 ceiling where the task stops itself; the bar is
        // hidden 300 ms later.
        progressbar.progress = 1000
        // Handler() binds to the current thread's looper, which is the UI thread here because
        // onPageFinished calls this.
        Handler().postDelayed({ hideAllViews(this, progressbar) }, 300L)
    }

    /**
     * 进度任务
     */
    inner class ProgressBarTask : TimerTask() {
        override fun run() {
            // Each tick adds a random 0–25 truncated to an int, about 12.5 on average, so reaching
            // 900 takes about 72 ticks, or roughly 7 seconds after the first one.
            if (progressbar.progress > 900) {
                progressBarTimer?.cancel()
                return
            }
            progressbar.progress = (progressbar.progress + Math.random() * 25).toInt()
        }
    }

    private class AndroidNativeProxy {
        fun openBook(formatJson: String) {
            // The JSON must be an object of string values; getValue throws NoSuchElementException
            // when "id" is missing, and toInt throws NumberFormatException when it is not an
            // integer.
            val map: Map<String, String> = Gson().fromJson(formatJson, object : TypeToken<HashMap<String, String>>(){}.getType())
            map.getValue("id").toInt()
        }
    }






}
