/*
 * Hosts a web page in a WebView and links it to native screens. On start it loads either a shop
 * URL fetched from the remote repository or a default record page, then keeps the toolbar title in
 * step with the loaded page. When a page on the start URL's host finishes loading, it hands the
 * user's tokens to a ProductActionHelper. Scripts on the page call back through the RRJSBridge
 * object, which parses small JSON arguments and opens other activities or a share dialog. Back
 * presses walk the web history before closing, and the WebView is destroyed in onDestroy.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.webkit.JavascriptInterface
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.umeng.socialize.bean.SHARE_MEDIA
import com.pelvovel.repository.bean.ShopShareB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.sharesdk.ShareCenter
import com.pelvovel.universalib.ktx.copyContent
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.ktx.destroyWebView
import com.welmeto.app.ktx.initWebView
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.ui.dialog.SimpleShareDialog
import com.welmeto.app.utils.ProductActionHelper
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.utils.WebStatics
import kotlinx.android.synthetic.main.activity_shopping_record.*

class ShoppingRecordActivity : BaseViewActivity() {

    override fun getLayoutResID() = R.layout.activity_shopping_record

    // Kept so the page title and script-supplied titles can replace the initial title after load.
    private var toolBarManager: ToolBarManager? = null
    // Created in initWebView once the WebView is set up; it stays null until then, so token pushes
    // before that are skipped.
    private var editActionHelper: ProductActionHelper? = null

    // The "isShop" extra picks the source: true waits for a remote URL, false loads the default
    // record page at once.
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        // 加载网页
        if (intent.getBooleanExtra("isShop", false))
            getShopWebUrl()
        else
            initWebView(null)
    }

    // If the request yields a null result, no page is loaded and the WebView stays blank.
    private fun getShopWebUrl() {
        RepositoryFactory.remote().misc().getShopWebUrl()
                .subscribe(object : OnRequestObserver<String>() {
                    override fun onSucceed(result: String?): Boolean {
                        result?.let { initWebView(it) }
                        return true
                    }
                })
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(getCurrentActivity() as Activity, R.color.white)
        toolBarManager = ToolBarManager.with(getCurrentActivity(), getContentView())
                .setTitle(if(intent.getBooleanExtra("isShop", false)) "" else "购物记录")
                .setBackground(R.color.white)
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    /**
     * 使用Webview 加载网页
     */
    private fun initWebView(url: String?) {
        // A null url means the default record page, so both entry paths end up here.
        val startUrl = url ?: WebStatics.getProductRecordPage()
        web_view.initWebView()
        web_view.webViewClient = object : WebViewClient() {
            // Runs after each page load, including in-page navigation, so the title follows the
            // current page.
            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                val title = webView?.title
                if (!TextUtils.isEmpty(title)) {
                    toolBarManager?.setTitle(title!!)
                }

                // Tokens go only to pages whose host matches the start URL; pages on any other
                // host never receive them.
                if (isSameHost(url, startUrl)) {
                    val user = UserCenter.getUser()
                    editActionHelper?.setToken(user!!.access_token!!, user.refresh_token!!)
                }
            }
        }
        // 设置Native代理
        web_view.addJavascriptInterface(AndroidNativeProxy(), "RRJSBridge")
        web_view.loadUrl(startUrl)
        // Assigned after loadUrl, so the ?. call in onPageFinished uses the helper once it exists.
        editActionHelper = ProductActionHelper(web_view)
    }

    private fun isSameHost(pageUrl: String?, baseUrl: String): Boolean {
        if (pageUrl == null) return false
        val baseHost = Uri.parse(baseUrl).host ?: return false
        val pageUri = Uri.parse(pageUrl)
        val scheme = pageUri.scheme?.toLowerCase()
        if (scheme != "http" && scheme != "https") return false
        return baseHost.equals(pageUri.host, ignoreCase = true)
    }



    // Methods marked @JavascriptInterface are called from the WebView's JavaScript thread, not the
    // UI thread, so any view change is posted with runOnUiThread.
    inner class AndroidNativeProxy {
        @JavascriptInterface
        fun goRealname() {
            UIHelper.gotoRealNameAuthActivity(this@ShoppingRecordActivity)
        }

        @JavascriptInterface
        fun goBindMobile() {
            UIHelper.gotoBindPhoneFirstActivity(this@ShoppingRecordActivity)
        }

        /**
         * Expects a JSON object whose values are all strings, e.g. {"uid":"12","gid":"3"} opens
         * gid 3 and uid 12. A missing key makes getValue throw, and a non-numeric value makes
         * toInt throw.
         */
        @JavascriptInterface
        fun goProfile(formatJson: String) {
            val gson = Gson()
            val type = object : TypeToken<HashMap<String, String>>() {}.type
            val map = gson.fromJson<Map<String, String>>(formatJson, type)
            val uid = map.getValue("uid").toInt()
            val gid = map.getValue("gid").toInt()
            UIHelper.gotoPublishListOthersActivity(this@ShoppingRecordActivity, gid, uid);
        }

        /**
         * Same format as goProfile, with keys "cid" and "gid".
         */
        @JavascriptInterface
        fun goZanList(formatJson: String) {
            val gson = Gson()
            val type = object : TypeToken<HashMap<String, String>>() {}.type
            val map = gson.fromJson<Map<String, String>>(formatJson, type)
            val cid = map.getValue("cid").toInt()
            val gid = map.getValue("gid").toInt()
            UIHelper.gotoLikeListActivity(this@ShoppingRecordActivity, gid, cid)
        }

        /**
         * Only "gid" is read; other keys are ignored.
         */
        @JavascriptInterface
        fun goGroup(formatJson: String) {
            val gson = Gson()
            val type = object : TypeToken<HashMap<String, String>>() {}.type
            val map = gson.fromJson<Map<String, String>>(formatJson, type)
            val gid = map.getValue("gid").toInt()
            UIHelper.gotoCircleDetailActivity(this@ShoppingRecordActivity, gid)
        }

        @JavascriptInterface
        fun goPost(formatJson: String) {
            val gson = Gson()
            val type = object : TypeToken<HashMap<String, String>>() {}.type
            val map = gson.fromJson<Map<String, String>>(formatJson, type)
            val cid = map.getValue("cid").toInt()
            val gid = map.getValue("gid").toInt()
            UIHelper.gotoShopArticleActivity(this@ShoppingRecordActivity, gid, cid)
        }

        /**
         * Expects {"index":1,"urls":["a","b"]}, which opens the preview on "b". Unlike the
         * map-based calls, index must be a JSON number.
         */
        @JavascriptInterface
        fun previewImage(formatJson: String) {
            val jsonElement = JsonParser().parse(formatJson)
            val jsonObject = jsonElement.asJsonObject
            val index = jsonObject.get("index").asInt
            val urls = jsonObject.getAsJsonArray("urls")
            val list = ArrayList<String>()
            for (v in urls)
                list.add(v.asString)
            UIHelper.gotoImagePreviewActivity(this@ShoppingRecordActivity as Activity, list, index)
        }

        /**
         * The toolbar is a view, so the update is posted to the UI thread.
         */
        @JavascriptInterface
        fun setTitle(formatJson: String) {
            val gson = Gson()
            val type = object : TypeToken<HashMap<String, String>>() {}.type
            val map = gson.fromJson<Map<String, String>>(formatJson, type)
            val title = map.getValue("title")
            runOnUiThread { setToolbarTitle(title) }
        }

        /**
         * Gson returns null for empty input, and showShareShopDialog then does nothing.
         */
        @JavascriptInterface
        fun agentCard(formatJson: String) {
            val b = Gson().fromJson(formatJson, ShopShareB::class.java)
            showShareShopDialog(b)
        }
    }

    private fun setToolbarTitle(title: String) = toolBarManager?.setTitle(title)

    // Steps back through the page history first, and only finishes the activity when there is none
    // left.
    override fun onBackPressed() {
        if (web_view.canGoBack()) {
            web_view.goBack()
        } else {
            finish()
        }
    }

    private fun toSharePage(shopShareB: ShopShareB) =
            UIHelper.gotoShareShopImageActivity(this, shopShareB)

    override fun onDestroy() {
        super.onDestroy()
        // The ?. guards against a view that is already gone by the time this runs.
        web_view?.run { destroyWebView() }
    }

    // Called from the script thread, so the dialog is built inside runOnUiThread.
    private fun showShareShopDialog(shopShareB: ShopShareB?) {
        if (shopShareB == null)
            return
        runOnUiThread {

            // The shared link is built from the shop's pid and agentCode. A null intro becomes an
            // empty description.
            val url = WebStatics.getShopShareImage(shopShareB.pid, shopShareB.agentCode)
            val content = shopShareB.intro ?: ""

            val shareDlg = SimpleShareDialog.getNewInstance()
            shareDlg.onShareActionListener = object : SimpleShareDialog.OnShareActionListener {
                override fun copyLink() {
                    // The dialog's context is null when it is not attached, and copying is skipped
                    // in that case.
                    if (shareDlg.context == null)
                        return
                    shareDlg.context!!.copyContent(url) { toast(shareDlg.context, "已复制至剪贴板") }
                }

                override fun toImage() {
                    UIHelper.gotoShareShopImageActivity(shareDlg.context!!, shopShareB)
                }

                // shareWx and shareWxCircle pass the same link, title, text and cover, and differ
                // only in the target platform.
                override fun shareWx() {
                    ShareCenter.shareWeb(shareDlg.context as Activity,
                            url, shopShareB.name ?: "", content, shopShareB.coverUrl ?: "",
                            SHARE_MEDIA.WEIXIN)
                }

                override fun shareWxCircle() {
                    ShareCenter.shareWeb(shareDlg.context as Activity,
                            url, shopShareB.name ?: "", content, shopShareB.coverUrl ?: "",
                            SHARE_MEDIA.WEIXIN_CIRCLE)
                }

            }
            // The listener must be set before show, since the dialog's buttons call it.
            shareDlg.show(this as AppCompatActivity?)
        }
    }
}
