/*
 * Hosts a single web page in a WebView, taking its address from intent extras or from a deep-link
 * URI, and links that page to native audio playback and payment. The setup runs in order:
 * beforeViewAttach resolves targetUrl and targetTitle, afterViewAttach builds the toolbar, and
 * initWebViews configures the WebView and loads the page. Page JavaScript calls into the app
 * through the bridge registered as "WelmeToAPI". Native code answers by evaluating
 * WebViewAPI.callReactMethod with a JSON string. Audio state reaches the page through a listener
 * on the shared GlobalAudioPlayer, and payment results arrive as EventBus PayEventB events.
 */
package com.welmeto.app.ui.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Browser
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jh.qiniuplayer.bean.AudioItemB
import com.jh.qiniuplayer.service.AudioPlayerService
import com.jh.qiniuplayer.util.GlobalAudioPlayer
import com.orhanobut.logger.Logger
import com.pelvovel.payment.PaymentCenter
import com.pelvovel.repository.bean.Order4PayB
import com.pelvovel.repository.net.core.cookies.CookieCenter
import com.pelvovel.universalib.ktx.copyContent
import com.pelvovel.universalib.ktx.hideAllViews
import com.pelvovel.universalib.ktx.toJson
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.backend.event.PayEventB
import com.welmeto.app.ktx.convertToPayB
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseEventActivity
import com.welmeto.app.utils.FloatAudioViewHelper
import com.welmeto.app.view.dialog.MenuDialog

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *原生webview展示
 */
class NativeWebViewActivity : BaseEventActivity() {
    private lateinit var toolBar: ToolBarManager
    private lateinit var webview: WebView
    private lateinit var progressbar: ProgressBar
    /**
     * The URL being shown; it is set in beforeViewAttach and read by the menu actions, cookie sync
     * and the initial load.
     */
    internal lateinit var targetUrl: String
    private lateinit var targetTitle: String
    /**
     * Guards startLoading so that a redirect firing onPageStarted again does not start a second
     * timer; endLoading does not reset it.
     */
    private var isLoading = false
    private var progressBarTimer: Timer? = null
    private var currentScale: Float = 0.toFloat()
    /**
     * Holds the page's pending file-chooser callback between onShowFileChooser and
     * onActivityResult; null means no request is outstanding.
     */
    private var uploadMessage: ValueCallback<Array<Uri>>? = null
    private var updateAudioStateJob: Job? = null
    /**
     * Kept so that onDestroy can remove exactly this listener from the shared player. It stays
     * null if initWebViews returns early.
     */
    private var audioStateListener: AudioPlayerService.AudioStateListener? = null

    /**
     * A URI in intent.data overrides both extras, so a deep link wins over TARGET_URL and
     * TARGET_TITLE. When neither is present, targetUrl ends up empty.
     */
    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        WebView.setWebContentsDebuggingEnabled(true)
        targetUrl = intent.getStringExtra(Const.TARGET_URL) ?: ""
        targetTitle = intent.getStringExtra(Const.TARGET_TITLE) ?: ""
        val sd = intent.data

        if (sd != null) {
            val offset = (sd.scheme + "://").length
            var targetStr = sd.toString().substring(offset)

            if (!targetStr.contains("http")
                && !targetStr.contains("http")
                && !targetStr.contains("ftp")
                && !targetStr.contains("rtsp")
                && !targetStr.contains("mms")
            ) {
                targetStr = "http://$targetStr"
            }
            Logger.e("targetStr $targetStr")
            targetUrl = targetStr
            targetTitle = targetStr
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_web_native
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        webview = findViewById(R.id.webview)
        progressbar = findViewById(R.id.progressbar)

        initToolBar()
        initWebViews()
    }

    protected fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        val bar = ToolBarManager.with(this, contentView)
            .setBackgroundColor(R.color.colorPrimary)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
            .setNavigationOnClickListener { finish() }

        toolBar = bar.setTitle(targetTitle)

        // The overflow menu is shown unless the caller passes needMoreBtn=false.
        if (intent.getBooleanExtra("needMoreBtn", true)) {
            toolBar.setRightMenuIconRes(R.drawable.ic_black_more)
                    .setRightMenuIconClickListener { showWebMenu() }
        }
    }

    private fun showWebMenu() {
        val menus = ArrayList<String>()
        menus.add("复制链接")
        menus.add("使用浏览器打开")
        (MenuDialog().transmitMenu(menus).show(this) as MenuDialog)
                .setOnMenuClickV2 {
                    // Dispatches on the menu label text, so these strings must match the ones
                    // added above exactly. One action copies targetUrl to the clipboard and the
                    // other opens it in an external browser.
                    when(it){
                        "复制链接"->{
                            copyContent(this, targetUrl){showToast("已复制至剪贴板")}
                        }
                        "使用浏览器打开" -> {
                            val uri = Uri.parse(targetUrl)
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            // Tagging the intent with this app's package id lets a browser reuse
                            // its window for this app instead of opening a new one each time.
                            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.packageName)
                            try {
                                context.startActivity(intent)
                            } catch (ignored: ActivityNotFoundException) {
                                Log.w("URLSpan", "Actvity was not found for intent, $intent")
                            }
                        }
                    }
                }
    }

    /**
     * Both clients must be installed before loadEverThing runs, or the first page's start and
     * finish callbacks would not drive the progress bar.
     */
    protected fun initWebViews() {
        val webSettings = webview.settings
        webSettings.javaScriptEnabled = true // 先打开js
        // The marker is appended directly with no separating space, which lets pages detect that
        // they are running in this app.
        webSettings.userAgentString = webSettings.userAgentString + "RedRing"
        webSettings.allowFileAccess = false
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        /*web设置*/
        webSettings.databaseEnabled = true
        webSettings.setAppCacheEnabled(true)
        webSettings.domStorageEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        /*自适应屏幕*/
        webSettings.loadsImagesAutomatically = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        if (Build.VERSION.SDK_INT > 21) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        //cookie 同步
        CookieCenter.getInstance().synCookies(context, targetUrl)
        webview.requestFocus()
        webview.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        webview.isVerticalScrollBarEnabled = true
        webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                Logger.i("shouldOverrideUrlLoading url=" + request?.toString())
                val url = request?.url.toString()
                // 非 http 链接交给系统处理
                if (!url.startsWith("http")) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        startActivity(intent)
                    } catch (ignore: Exception) {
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
                val title = view?.title
                // The page's own title replaces the toolbar title only when the caller gave no
                // TARGET_TITLE extra. Deep-link launches therefore keep the URL as their title.
                if (!TextUtils.isEmpty(title) && intent.getStringExtra(Const.TARGET_TITLE) == null)
                    toolBar.setTitle(title!!)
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
                handler?.cancel()
            }
        }
        webview.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(
                view: WebView,
                url: String,
                message: String,
                result: JsResult
            ): Boolean {
                Logger.i("onJsAlert")
                return super.onJsAlert(view, url, message, result)
            }

            //Android 5.0以上的手机
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: WebChromeClient.FileChooserParams?
            ): Boolean {
                // The callback is stored before the picker starts. Returning false on every
                // failure path also clears it, so a stale callback is never answered later.
                uploadMessage = filePathCallback
                val i = fileChooserParams?.createIntent()
                try {
                    if (i != null) {
                        startActivityForResult(i, 9900)
                        return true
                    }
                    uploadMessage = null
                    return false
                } catch (e: Exception) {
                    uploadMessage = null
                    return false
                }
            }
        }

        // With no URL, the activity closes before the JavaScript bridge and the audio listener are
        // registered.
        if (targetUrl.isEmpty()) {
            showToastFail("url不能为空")
            onBackPressed()
            return
        }
        loadEverThing(targetUrl)
        webview.addJavascriptInterface(
            AndroidNativeProxy(),
            "WelmeToAPI"
        )
        registerGlobalPlayerListener()
    }

    /**
     * http and https addresses are loaded with an empty header map; any other string, such as a
     * file or javascript URL, goes through the single-argument loadUrl.
     */
    fun loadEverThing(str: String) {
        if (!str.startsWith("http:") && !str.startsWith("https:"))
            webview.loadUrl(str)
        else webview.loadUrl(str, HashMap<String, String>())
    }

    /**
     * Walks back through the WebView's history first and leaves the activity only when there is no
     * earlier page.
     */
    override fun onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack()
        } else
            super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        webview.settings?.javaScriptEnabled = true
    }

    override fun onDestroy() {
        super.onDestroy()
        webview.settings?.javaScriptEnabled = false
        webview.stopLoading()
        webview.removeAllViews()
        webview.destroy()
        // Clears the static WebView callback only after the WebView itself is destroyed. The audio
        // listener is then removed so that the shared player stops calling updateAudioState on a
        // dead WebView.
        releaseAllWebViewCallback()
        updateAudioStateJob?.cancel()
        audioStateListener?.let {GlobalAudioPlayer.mInstance.removeAudioStateListener(it) }
    }

    /**
     * 显示的调用这个方法
     */
    private fun releaseAllWebViewCallback() {
        // Uses reflection to null a static field inside the WebView framework. On devices where
        // the class or field does not exist, the exceptions are swallowed and nothing happens.
        try {
            val sConfigCallback = Class.forName("android.webkit.BrowserFrame")
                .getDeclaredField("sConfigCallback")
            if (sConfigCallback != null) {
                sConfigCallback.isAccessible = true
                sConfigCallback.set(null, null)
            }
        } catch (ignored: NoSuchFieldException) {
        } catch (ignored: ClassNotFoundException) {
        } catch (e: IllegalAccessException) {
        }
    }

    private fun startLoading() {
        if (isLoading) return
        isLoading = true
        progressbar.progress = 0
        progressbar.visibility = View.VISIBLE
        progressBarTimer = Timer()
        // The bar's full scale is 1000 (endLoading sets it to that). Ticks start after 1 s and
        // repeat every 100 ms.
        progressBarTimer!!.schedule(ProgressBarTask(), 1000, 100)
    }

    /**
     * This runs on the Timer's thread, not the main thread. It stops itself once progress passes
     * 900, leaving the last tenth for endLoading.
     */
    inner class ProgressBarTask : TimerTask() {
        override fun run() {
            if (progressbar.progress > 900) { //设定超过进度条百分之90时取消进度条定时
                progressBarTimer?.cancel()
                return
            }
            // Each tick adds 0 to 24 after truncation. Starting from 0, it therefore takes at
            // least 38 ticks (38 × 24 = 912), which is 3.8 s after the initial 1 s delay, to pass
            // 900.
            progressbar.progress = (progressbar.progress + Math.random() * 25).toInt()
        }
    }

    private fun endLoading() {
        progressBarTimer?.cancel()
        progressbar.progress = 1000
        // The bar jumps to full and stays visible for 300 ms before being hidden, so the completed
        // bar is briefly shown.
        Handler().postDelayed({ hideAllViews(this, progressbar) }, 300)
    }

    /**
     * 检测声音播放状态
     */
    fun registerGlobalPlayerListener() {
        // The last-update timestamp is a captured local, so each registered listener keeps its own
        // throttle.
        var preProgressUpdateTime = 0L
        audioStateListener = object : AudioPlayerService.AudioStateListener() {
            override fun updateProgress(currentTime: Long, totalTime: Long) {
                val current = System.currentTimeMillis()
                // Progress callbacks push state to the page at most once per second. Play, pause,
                // track change, cancel and error events push it immediately.
                if (current - preProgressUpdateTime > 1000) {
                    preProgressUpdateTime = current
                    updateAudioState()
                }
            }

            override fun onAudioPlay() {
                updateAudioState()
            }

            override fun onAudioPause() {
                updateAudioState()
            }

            override fun onPlayChange(title: String, voicePic: String) {
                updateAudioState()
            }

            override fun onCancel() {
                updateAudioState()
            }

            override fun onError(code: Int) {
                updateAudioState()
            }
        }
        GlobalAudioPlayer.mInstance.addAudioStateListener(audioStateListener!!)
    }

    private fun updateAudioState() {
        // Listener callbacks may come from the player's thread. This hops to the main thread,
        // which WebView calls require.
        CoroutineScope(Dispatchers.Main).launch {
            val audioPlayState = mapOf(
                "audioId" to GlobalAudioPlayer.mInstance.audioId,
                "playStatus" to if (GlobalAudioPlayer.mInstance.isPlaying) "1" else "0",
                "playedDuration" to ((GlobalAudioPlayer.mInstance.currentTime ?: 0L) / 1000).toString(),
                "totalDuration" to ((GlobalAudioPlayer.mInstance.totalTime ?: 0L) / 1000).toString()
            )

            // The JSON is embedded inside single quotes in the script. durations are converted
            // from milliseconds to whole seconds, so 65432 ms becomes "65".
            webview.evaluateJavascript(
                "javascript:WebViewAPI.callReactMethod('getArticleVoiceCallback', '${audioPlayState.toJson()}')"
            ) { value -> }
        }
    }

    /**
     * Set by the bridge's wxPay and echoed back to the page in the payment result; it is empty if
     * no order was started here.
     */
    private var payOrderNo: String? = null

    /**
     * 充值，支付状态
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayCallBack(event: PayEventB) {
        // Error codes 0 and 9000 report success, and -1 and -2 report failure. Any other code
        // sends nothing to the page.
        when (event.errorCode) {
            0, 9000 -> notifyPaymentResult(true)
            -1 -> notifyPaymentResult(false)
            -2 -> notifyPaymentResult(false)
        }
    }

    /**
     * Always reports the method as "wechat" together with the last stored order number, whichever
     * payment produced the event.
     */
    private fun notifyPaymentResult(isSuccess: Boolean) {
        CoroutineScope(Dispatchers.Main).launch {
            val map = mapOf(
                "paySuccess" to isSuccess,
                "orderNo" to (payOrderNo ?: ""),
                "payMethod" to "wechat"
            )

            webview.evaluateJavascript(
                "javascript:WebViewAPI.callReactMethod('rechargeCallback', '${map.toJson()}')"
            ) { value -> }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 9900 is the request code used in onShowFileChooser. Other request codes are left to the
        // superclass.
        if (requestCode == 9900) {
            if (uploadMessage == null) {
                return
            }
            // parseResult turns the picker's result into a Uri array, which may be null on cancel.
            // The callback is always answered once and then cleared.
            val result = WebChromeClient.FileChooserParams.parseResult(resultCode, data)
            uploadMessage?.onReceiveValue(result)
            uploadMessage = null
        }
    }

    /**
     * 提供给js代码调用的接口
     */
    internal inner class AndroidNativeProxy {
        /**
         * 开启原生播放器，并传送对应的资源信息
         */
        @JavascriptInterface
        fun startPlayer(formatJson: String): Boolean {
            // Bridge methods are invoked by page JavaScript off the main thread. The JSON must be
            // a flat object with string values.
            val gson = Gson()
            val tempAudio = gson.fromJson<HashMap<String, String>>(formatJson, object : TypeToken<HashMap<String, String>>() {}.type)

            val model = AudioItemB()
            // Missing or non-numeric ids and durations default to 0. groupId fills both the string
            // circle field and the numeric gid field.
            model.audioId = tempAudio["audioId"]?.toLongOrNull() ?: 0L//语音文件id
            model.image = tempAudio["coverUrl"]//封面
            model.circle  =tempAudio["groupId"]//指定语音文件所属圈子id
            model.name = tempAudio["voiceName"]//语音文件标题
            model.duration = tempAudio["durationSeconds"]?.toIntOrNull() ?: 0//语音文件时长，单位：秒
            model.audioUrl = tempAudio["voiceUrl"]//语音文件路径
            model.gid = tempAudio["groupId"]?.toIntOrNull() ?: 0//指定语音文件所属圈子id
            model.isRedRingAudio = false

            GlobalAudioPlayer.mInstance.setAudioList(arrayListOf(model))
            // Replaces the player's list with this single track and starts it. voiceUrl must be
            // present, because a missing key throws at the !!.
            GlobalAudioPlayer.mInstance.setAudioDataAndPlay(
                model.name ?: "",
                model.audioUrl!!,
                model.image ?: "",
                model.audioId
            )

            // The floating player view touches UI, so attaching it is posted to the main thread.
            CoroutineScope(Dispatchers.Main).launch {
                FloatAudioViewHelper.attach(this@NativeWebViewActivity)
            }
            return true
        }

        /**
         * 获取当前播放状态
         * @return String
         */
        @JavascriptInterface
        fun getPlayerState(): String {
            // Returns an empty string rather than JSON while the player is not prepared. Callers
            // must handle both forms.
            return if (GlobalAudioPlayer.mInstance.isPrepare) {
                val audioPlayState = mutableMapOf<String, String>(
                    "audioId" to GlobalAudioPlayer.mInstance.audioId.toString(),
                    "playStatus" to if (GlobalAudioPlayer.mInstance.isPlaying) "1" else "0",
                    "playedDuration" to ((GlobalAudioPlayer.mInstance.currentTime ?: 0L) / 1000).toString(),
                    "totalDuration" to ((GlobalAudioPlayer.mInstance.totalTime ?: 0L) / 1000).toString()
                )
                audioPlayState.toJson()
            } else {
                ""
            }
        }

        /**
         * 暂停正在播放的音频
         */
        @JavascriptInterface
        fun pausePlayer(): Boolean {
            GlobalAudioPlayer.mInstance.pause()
            return true
        }

        /**
         * 继续播放音频
         */
        @JavascriptInterface
        fun resumePlayer(): Boolean {
            GlobalAudioPlayer.mInstance.play()
            return true
        }

        /**
         * 发起微信支付
         */
        @JavascriptInterface
        fun wxPay(formatJson: String) {
            // Stores the order number before requesting payment, so that the later PayEventB
            // result can be matched to it in notifyPaymentResult.
            val orderModel = Gson().fromJson(formatJson, Order4PayB::class.java)
            payOrderNo = orderModel.orderNo
            PaymentCenter.requestPay(orderModel.convertToPayB())
        }
    }
}
