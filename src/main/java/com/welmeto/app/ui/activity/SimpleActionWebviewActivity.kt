/*
 * Shows one in-app web page chosen by the "type" intent extra (system notice, column activity,
 * column help or help center) and gives each type its own toolbar title and right-hand menu.
 * afterViewAttach builds the toolbar, lets the matching init method set targetUrl, and only then
 * calls initWebViews; that method reads targetUrl, so one of the four branches must have run
 * first. initWebViews configures the WebView, syncs cookies, installs page and script callbacks
 * plus the RRJSBridge object, and starts the load. Page start and finish drive a simulated
 * progress bar, and finishing on the target origin hands the user's tokens to GeneralActionHelper.
 * Share data comes from the current page URL and title, from callRedRing('shareInfo') evaluated in
 * the page, or from the page calling share on the bridge.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.ProgressBar
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.umeng.socialize.bean.SHARE_MEDIA
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.net.core.cookies.CookieCenter
import com.pelvovel.sharesdk.ShareCenter
import com.pelvovel.universalib.ktx.copyContent
import com.pelvovel.universalib.ktx.hideAllViews
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.SimpleActionWebviewPresenter
import com.welmeto.app.ui.dialog.SimpleShareDialog
import com.welmeto.app.utils.GeneralActionHelper
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.utils.WebStatics
import com.welmeto.app.view.dialog.SharePostDialog
import java.util.Timer
import java.util.TimerTask

/**
 * 加载专栏活动 以及专栏的app内助力
 * toolBar的右上角icon为分享, 显示为分享菜单
 */

@Suppress("CAST_NEVER_SUCCEEDS")
class SimpleActionWebviewActivity : MVPBaseActivity<SimpleActionWebviewActivity, SimpleActionWebviewPresenter>() {

    private var currentScale = 0f
    /**
     * Set by exactly one of the init methods; used for the cookie sync, the first load and the
     * origin check in isTargetOrigin.
     */
    private lateinit var targetUrl: String
    private lateinit var toolBar: ToolBarManager

    /**
     * Stays null until the end of initWebViews, so onPageFinished uses a safe call and skips the
     * token handoff while it is unset.
     */
    private var actionHelper: GeneralActionHelper? = null

    override fun getLayoutResID(): Int {
        return R.layout.activity_simple_action_web
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)

        initToolBar()

        // The default 0, or any value outside 1..4, runs no init method and leaves targetUrl
        // unassigned before initWebViews reads it.
        when (intent.getIntExtra("type", 0)) {
            1 -> initSystemNotice()
            2 -> initClassActivity()
            3 -> initClassHelp()
            4 -> initHelpCenter()
        }



        initWebViews()
    }

    protected fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        // The init methods chain their titles and menus onto this toolBar, so this method must run
        // before any of them.
        toolBar = ToolBarManager.with(this, contentView)
                .setBackgroundColor(R.color.colorPrimary)
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)

    }

    private fun initSystemNotice() {
        toolBar.setTitle("系统公告")
                .setRightMenuIconRes(R.drawable.ic_black_more)
                .setRightMenuIconClickListener {
                    // 分享系统公告
                    showShareMenu()
                }

        this.targetUrl = WebStatics.getNoticeList()
    }

    private fun initClassActivity() {
        toolBar.setTitle("专栏")
                .setRightMenuIconRes(R.drawable.circle_setting_share)
                .setRightMenuIconClickListener {
                    // 分享专栏活动页
                    showShareClassMenu()
                }

        // Because of the string template, a missing bookId extra is passed on as the text "null"
        // rather than as a null value.
        this.targetUrl = WebStatics.getBookActivityPage("${intent.getStringExtra("bookId")}")
    }

    private fun initClassHelp() {
        toolBar.setTitle("专栏助力")

        // A missing assistId extra becomes "0".
        this.targetUrl = WebStatics.getBookHelpActivityPage(intent.getIntExtra("assistId", 0).toString())
    }

    private fun initHelpCenter() {
        toolBar.setTitle("帮助中心")
                .setMenuTextContent("在线客服")
                .setMenuTextClick {
                    mPresenter.getFeedBackCircle()
                }

        this.targetUrl = WebStatics.getHelpCenter()
    }

    private fun showShareClassMenu() {
        // The dialog appears only after the page returns usable share data; if the script result
        // is null or empty, nothing is shown.
        this.getClassShareData {
            val dialog = SharePostDialog.newInstance(SharePostDialog.TYPE_ONLY_SHARE, SharePostDialog.SHARE_TYPE.SYSTEM_NOTICE)
                    .show(context) as SharePostDialog

            // Each key missing from the page's map falls back to an empty string, so the share
            // calls never receive null.
            val link: String = it["link"]
                    ?: ""
            val title: String = it["title"]
                    ?: ""
            val desc: String = it["desc"]
                    ?: ""
            val imgUrl: String = it["imgUrl"]
                    ?: ""
            dialog.onShareActionListener = object : SharePostDialog.OnShareActionListener {
                override fun copyLink(postItem: PostItemB?) {
                    copyContent(context, link) {
                        showToast("已复制至剪贴板")
                    }
                }

                override fun shareToFriend(postItem: PostItemB?) {
                    ShareCenter.shareWeb(this@SimpleActionWebviewActivity, link, title, desc, imgUrl, SHARE_MEDIA.WEIXIN)
                }

                override fun shareToCircle(postItem: PostItemB?) {
                    ShareCenter.shareWeb(this@SimpleActionWebviewActivity, link, title, desc, imgUrl, SHARE_MEDIA.WEIXIN_CIRCLE)
                }

                override fun shareToWeibo(postItem: PostItemB?) {
                    // Example: a 60-character title is cut to its first 50 characters plus "……",
                    // while a 50-character title is used unchanged. The full title still goes out
                    // as the share title.
                    val weiboTitle: String = if (title.length > 50) {
                        title.substring(0, 50) + "……"
                    } else {
                        title
                    }

                    val text = "#发现有价值的社群# " + weiboTitle + " @小红圈App"
                    ShareCenter.shareWebWithText(this@SimpleActionWebviewActivity, link, title, desc, imgUrl, SHARE_MEDIA.SINA, text)
                }

                override fun shareToGenerateImage(postItem: PostItemB?) {
                }
            }
        }
    }

    private fun showShareMenu() {
        val dialog = SharePostDialog.newInstance(SharePostDialog.TYPE_ONLY_SHARE, SharePostDialog.SHARE_TYPE.SYSTEM_NOTICE)
                .show(context) as SharePostDialog

        // URL and title are read once, when the menu opens. The title also serves as the
        // description, and the image argument is empty.
        val url = findViewById<WebView>(R.id.webview)!!.url
        val title = findViewById<WebView>(R.id.webview)!!.title

        dialog.onShareActionListener = object : SharePostDialog.OnShareActionListener {
            override fun copyLink(postItem: PostItemB?) {
                copyContent(context, url) {
                    showToast("已复制至剪贴板")
                }
            }


            override fun shareToFriend(postItem: PostItemB?) {
                ShareCenter.shareWeb(this@SimpleActionWebviewActivity, url, title, title, "", SHARE_MEDIA.WEIXIN)
            }

            override fun shareToCircle(postItem: PostItemB?) {
                ShareCenter.shareWeb(this@SimpleActionWebviewActivity, url, title, title, "", SHARE_MEDIA.WEIXIN_CIRCLE)
            }


            override fun shareToWeibo(postItem: PostItemB?) {
                val weiboTitle = if (title.length > 50) {
                    title.substring(0, 50) + "……"
                } else {
                    title
                }

                val text = "#发现有价值的社群# " + weiboTitle + " @小红圈App"
                ShareCenter.shareWebWithText(this@SimpleActionWebviewActivity, url, title, title, "", SHARE_MEDIA.SINA, text)
            }

            override fun shareToGenerateImage(postItem: PostItemB?) {
            }
        }
    }

    protected fun initWebViews() {
        // The settings must be applied before loadEverThing at the end of this method, so the
        // first request already uses them.
        val webSettings = findViewById<WebView>(R.id.webview)!!.settings
        webSettings.javaScriptEnabled = true
        // The marker is appended without a separator.
        webSettings.userAgentString = webSettings.userAgentString + "RedRing"
        webSettings.allowFileAccess = false       //禁止访问文件
        webSettings.builtInZoomControls = true    //设置支持缩放
        webSettings.displayZoomControls = false
        webSettings.databaseEnabled = true
        webSettings.setAppCacheEnabled(true)
        webSettings.domStorageEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.loadsImagesAutomatically = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        // This applies only from API 22 on. Compatibility mode blocks active mixed content such as scripts.
        if (Build.VERSION.SDK_INT > 21) {
            webSettings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        // Cookies are synced for targetUrl before loading, so the first request carries them.
        CookieCenter.getInstance().synCookies(context, targetUrl)

        findViewById<WebView>(R.id.webview)?.apply {
            requestFocus()
            scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            isVerticalScrollBarEnabled = true
        }
        findViewById<WebView>(R.id.webview)?.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                Logger.i("shouldOverrideUrlLoading url=" + request?.toString())
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Logger.i("onPageStarted $url")
                this@SimpleActionWebviewActivity.startLoading()
            }


            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                // Tokens go only to pages whose scheme, host and port match targetUrl. The
                // double-bang calls throw if there is no user or if either token is null.
                if (isTargetOrigin(url)) {
                    val user = UserCenter.getUser()
                    actionHelper?.setToken(user!!.access_token!!, user.refresh_token!!)
                }

                Logger.i("onPageFinished $url")
                this@SimpleActionWebviewActivity.endLoading()
                val title = view?.title
                // The page title replaces the title set by the init method unless the caller
                // passed a TARGET_TITLE extra.
                if (!TextUtils.isEmpty(title) && intent.getStringExtra(Const.TARGET_TITLE) == null) {
                    toolBar.setTitle(title!!)
                }
            }

            override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
                super.onScaleChanged(view, oldScale, newScale)
                // Keeps the latest zoom factor reported by the page client.
                this@SimpleActionWebviewActivity.currentScale = newScale
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                super.onReceivedSslError(view, handler, error)
                // The handler is cancelled, so a page with a certificate error is not loaded.
                handler?.cancel()
            }
        }

        findViewById<WebView>(R.id.webview)?.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(web: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                Logger.i("onJsAlert")

                return super.onJsAlert(web, url, message, result)
            }
        }

        // Exposes the @JavascriptInterface methods of AndroidNativeProxy to page scripts as the
        // global RRJSBridge.
        findViewById<WebView>(R.id.webview).addJavascriptInterface(AndroidNativeProxy(), "RRJSBridge")

        this.loadEverThing(targetUrl)

        // Created after the load has started. The token handoff in onPageFinished depends on this
        // assignment.
        actionHelper = GeneralActionHelper(findViewById(R.id.webview))
    }

    /**
     * Compares the scheme and host case-insensitively and the port exactly. An http page fails
     * against an https target on the same host. A URL with no explicit port reports -1, so it
     * matches another URL without a port but not one that names port 443.
     */
    private fun isTargetOrigin(url: String?): Boolean {
        if (url == null) return false
        val page = Uri.parse(url)
        val target = Uri.parse(targetUrl)
        val host = page.host ?: return false
        return page.scheme.equals(target.scheme, ignoreCase = true)
                && host.equals(target.host, ignoreCase = true)
                && page.port == target.port
    }

    /**
     * 加载webview任何链接
     */
    fun loadEverThing(str: String) {
        // The map is always empty, so both branches send the same request headers.
        val header = HashMap<String, String>()

        // Only http and https URLs go through the header overload. Anything else, such as a
        // javascript: URL, uses the plain overload.
        if (str.startsWith("http:") || str.startsWith("https:")) {
            findViewById<WebView>(R.id.webview)?.loadUrl(str, header)
        } else {
            findViewById<WebView>(R.id.webview)?.loadUrl(str)
        }
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.webview)
        // Back first walks the page history and closes the screen only once no earlier page
        // remains.
        if (webView!!.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }


    override fun onResume() {
        super.onResume()
        // Turns JavaScript back on when the screen returns, matching the disable done in
        // onDestroy.
        findViewById<WebView>(R.id.webview)?.settings?.javaScriptEnabled = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Teardown order: detach the client so no further callbacks reach this activity, stop
        // scripts and loading, drop child views, then destroy the view.
        findViewById<WebView>(R.id.webview)?.webViewClient = null
        findViewById<WebView>(R.id.webview)?.settings?.javaScriptEnabled = false

        findViewById<WebView>(R.id.webview)?.stopLoading()
        findViewById<WebView>(R.id.webview)?.removeAllViews()
        findViewById<WebView>(R.id.webview).destroy()

        this.releaseAllWebViewCallback()
    }

    private fun releaseAllWebViewCallback() {

        try {
            // Uses reflection to clear a static callback on the platform's BrowserFrame class. If
            // the class or field is missing or access is refused, the exception is ignored and
            // nothing is cleared.
            val field = Class.forName("android.webkit.BrowserFrame").getDeclaredField("sConfigCallback")
            field?.apply {
                isAccessible = true
                set(null, null)
            }
        } catch (e: NoSuchFieldException) {

        } catch (e: ClassNotFoundException) {

        } catch (e: IllegalAccessException) {

        }
    }

    /**
     * Timer that advances the simulated progress. endLoading cancels it.
     */
    private var progressBarTimer: Timer? = null
    private var isLoading = false

    private fun startLoading() {
        if (isLoading) return
        isLoading = true

        val progressbar = findViewById<ProgressBar>(R.id.progressbar)
        progressbar.progress = 0
        progressbar.visibility = View.VISIBLE

        progressBarTimer = Timer()
        // The first tick comes after 1000 ms and then every 100 ms. Each tick adds 0 to 24, about
        // 12 on average, so going from 0 to past 900 takes around 75 ticks, roughly 7.5 seconds,
        // unless endLoading runs first.
        progressBarTimer!!.schedule(ProgressBarTask(), 1000, 100)
    }

    inner class ProgressBarTask : TimerTask() {

        override fun run() {
            val progressbar = findViewById<ProgressBar>(R.id.progressbar)
            // Above 900 the timer stops, leaving the rest of the bar for endLoading to fill.
            if (progressbar.progress > 900) {
                progressBarTimer?.cancel()
            } else {
                // Conversion to Int truncates, so the step can be 0.
                val random = Math.random() * 25
                progressbar.progress = (progressbar.progress + random).toInt()
            }
        }
    }

    private fun endLoading() {

        progressBarTimer?.cancel()
        // Fills the bar to 1000, then hides it after 300 ms so the full bar is briefly visible.
        findViewById<ProgressBar>(R.id.progressbar).progress = 1000
        Handler().postDelayed({ this.hideAllViews(findViewById<ProgressBar>(R.id.progressbar)) }, 300)


        val webView = findViewById<WebView>(R.id.webview)
        // Once the page has history, a left close icon lets the user finish the screen at once
        // instead of pressing back through every page.
        if (webView != null && webView.canGoBack()) {
            toolBar.setLeftMenuIconRes(R.drawable.anonymity_hint_close)
            toolBar.setLeftMenuIconClickListener { v ->
                finish()
            }
        } else {
            toolBar.hideLeftMenuIcon(true)
        }
    }

    /**
     * Parameter order is url, title, image, desc; callers must pass the image third, as share
     * does.
     */
    internal fun showShareDialog(url: String, title: String, image: String, desc: String) {
        val dlg = SimpleShareDialog.getNewInstance(false)
        dlg.onShareActionListener = object : SimpleShareDialog.OnShareActionListener {

            override fun copyLink() {
                dlg.context?.let {
                    copyContent(it, url) {
                        toast(dlg.context, "已复制至剪贴板")
                    }
                }
            }

            override fun shareWx() {
                // Casts the dialog's context to Activity, which ShareCenter receives as its host.
                ShareCenter.shareWeb(dlg.context as Activity, url, title, desc, image, SHARE_MEDIA.WEIXIN)
            }

            override fun shareWxCircle() {
                ShareCenter.shareWeb(dlg.context as Activity, url, title, desc, image, SHARE_MEDIA.WEIXIN_CIRCLE)
            }

            override fun toImage() {

            }

        }
        dlg.show(this)
    }

    inner class AndroidNativeProxy {

        @JavascriptInterface
        fun openBookletPay(json: String) {
            // The JSON must contain "bookId". "assistId" is optional and becomes -1 when absent,
            // but it must parse as an integer if present.
            val parser = JsonParser()
            val obj = parser.parse(json).asJsonObject
            val bookId = obj.get("bookId").asString
            val assistId = obj.get("assistId")?.asString?.toInt() ?: -1

            UIHelper.gotoBuyClassActivity(this@SimpleActionWebviewActivity, bookId, assistId)
        }

        @JavascriptInterface
        fun openBook(json: String) {
            val parser = JsonParser()
            val obj = parser.parse(json).asJsonObject
            // This method reads the book id from the key "id", unlike openBookletPay, which reads
            // "bookId".
            val bookId = obj.get("id").asString
            UIHelper.gotoClassDetailActivity(this@SimpleActionWebviewActivity, bookId)
        }

        /**
         * 调用原生分享
         *
         * @param json
         */
        @JavascriptInterface
        fun share(json: String) {
            val parser = JsonParser()
            val obj = parser.parse(json).asJsonObject
            // Each of the four keys must be present, or reading it fails before any dialog is
            // built.
            val link = obj.get("link").asString
            val title = obj.get("title").asString
            val desc = obj.get("desc").asString
            val imgUrl = obj.get("imgUrl").asString

            // The dialog is shown on the UI thread because bridge methods are called from the
            // page's script side.
            runOnUiThread { showShareDialog(link, title, imgUrl, desc) }
        }
    }

    private fun getClassShareData(callback: (Map<String, String>) -> Unit) {
        // The page function callRedRing('shareInfo') is expected to return a JSON string. The
        // script result arrives JSON-encoded, so a returned string comes wrapped in quotes with
        // its inner quotes escaped.
        findViewById<WebView>(R.id.webview)
                .evaluateJavascript("callRedRing('shareInfo')", object : ValueCallback<String> {
                    override fun onReceiveValue(str: String) {
                        // A "null" result, or one shorter than the two wrapping quotes, ends
                        // without calling the callback.
                        if (str == "null" || str.length < 2) return
                        var data = str.substring(1, str.length - 1)
                        // Example: the raw value "{\"link\":\"a\"}" loses its outer quotes to give
                        // {\"link\":\"a\"}, then unescaping gives {"link":"a"}. Quotes are
                        // unescaped before backslashes.
                        data = data.replace("\\\"", "\"").replace("\\\\", "\\")

                        // If Gson yields null for the data, the callback is not called.
                        val json = Gson().fromJson<HashMap<String, String>>(data, object : TypeToken<HashMap<String, String>>() {}.type)
                                ?: return

                        callback.invoke(json)
                    }
                })
    }
}
