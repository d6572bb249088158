/*
 * Sends link strings from QR scans or the browser to the matching app screen.
 * receiveAppLinkByQrcode sends post links straight to parsePost with the share flag set, and
 * passes every other link to receiveAppLink. receiveAppLink sends links that have neither a known
 * share prefix nor the app scheme to a web view. Otherwise it tests keywords in a fixed order and
 * hands off to a parse helper, which pulls ids out of the last path segment. Some helpers open a
 * screen at once; others first ask the circle repository and pick the screen in the callback.
 * Every navigation goes through jumpToPage.
 */
package com.welmeto.app.utils

import android.app.Application
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.pelvovel.repository.bean.circle.CircleInCheckB
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.ktx.getUrlArgs
import com.pelvovel.universalib.ktx.startActivityPro
import com.pelvovel.universalib.ktx.toastFail
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.UserCenter

/**
 * Lazily created singleton; the private constructor leaves instance and getInstance() as the only
 * way to get one.
 */
class AppLinkHelper private constructor() {

    companion object {
        /**
         * Java callers see the getter as instance(), and getInstance() below as a second method.
         */
        @get:JvmName("instance")
        val instance : AppLinkHelper by lazy { AppLinkHelper() }

        fun getInstance() = instance
    }

    /** Receive AppLink As QRCode */
    fun receiveAppLinkByQrcode(context: Context, appLink : String) {
        // Post links skip the share-prefix check here. If parsing throws synchronously, for
        // example when there is no '-' in the id segment, the link opens in the web view.
        if (appLink.contains("ex-post")) {
            try {
                parsePost(context, appLink, true)
            } catch (e: Exception) {
                jumpToPage(context, UIHelper.getWebViewActivityIntent(context, appLink))
            }
        } else {
            receiveAppLink(context, appLink)
        }
    }


    /** Receive link from browser and take jump to certain page action;
     * @param forceNativeWebView, 强制使用默认的原生 Webview 加载
    */
    fun receiveAppLink(context: Context, appLink: String, forceNativeWebView: Boolean = false) {
        // Null is impossible here; an empty string shows a failure toast and nothing opens.
        if (TextUtils.isEmpty(appLink)) {
            toastFail(context, "无效的链接地址")
            return
        }

        // A link passes if it starts with any share prefix from WebStatics or with the app scheme;
        // anything else opens as a plain web page.
        if (!checkAppPrefix(appLink) && !appLink.startsWith("welmeto://")) {
            jumpToPage(context, UIHelper.getWebViewActivityIntent(context, appLink))
            return
        }

        try {
            // These are substring tests on the whole link, and the first match wins. A link
            // containing both "preview" and "answer" goes to parsePreview, and any link that
            // mentions "book" anywhere goes to parseBook unless an earlier keyword matched.
            if (appLink.contains("ex-post")) {
                parsePost(context, appLink)
                // check post
            } else if (appLink.contains("ex-group")) {
                // join coterie, 加入圈子
                parseGroup(context, appLink)
            } else if (appLink.contains("preview")) {
                parsePreview(context, appLink)
            } else if (appLink.contains("ask-again")) {
                // question again
                parseAskAgain(context, appLink)
            } else if (appLink.contains("answer")) {
                // answer question
                parseAskAnswer(context, appLink)
            } else if (appLink.contains("book")) {
                // 跳小程序首页课程或者课程详情
                parseBook(context, appLink)
            } else if (appLink.contains("circleApplyMessage")) {
                // jump to see circle join applications
                jumpToPage(context, UIHelper.getNotificationCenterActivityIntent(context))
            } else if (appLink.contains("renew-group")) {
                // jump to renew page
                jumpToRenew(context, appLink)
            } else if (appLink.startsWith("welmeto://")) {
                // The bare app scheme with no recognised keyword opens the main screen when logged
                // in, otherwise the login screen.
                jumpToPage(context, if(UserCenter.isLogin()) UIHelper.getMainActivityIntent(context) else UIHelper.getLoginActivityIntent(context))
            } else {
                jumpToPage(context, if(forceNativeWebView) UIHelper.getNativeWebViewActivityIntent(context, appLink) else UIHelper.getWebViewActivityIntent(context, appLink))
            }
        } catch (e: Exception) {
            // Exceptions thrown while parsing, such as NumberFormatException from toInt, fall back
            // to the web view and honour forceNativeWebView. Errors raised later inside request
            // callbacks do not reach this catch.
            jumpToPage(context, if(forceNativeWebView) UIHelper.getNativeWebViewActivityIntent(context, appLink) else UIHelper.getWebViewActivityIntent(context, appLink))
        }
    }

    /**
     * Returns true when url starts with any entry of allUrl; a null bean or null list gives false.
     */
    private fun checkAppPrefix(url: String):Boolean {
        var realOnKnow = false
        WebStatics.getShareUrlBean()?.let {
            it.allUrl?.forEach { p ->
                if (url.startsWith(p)) {
                    realOnKnow = true
                }
            }
        }
        return realOnKnow
    }

    /** Question Again
     * https://app.example/ask-again/62-1175646-0
     * */
    private fun parseAskAgain(context: Context, appLink: String) {
        // Example: "62-1175646-0" gives type 62, gid 1175646 and cid "0". A non-zero cid opens
        // post detail in ask-again mode. Otherwise the first two fields go to toPostDetail as its
        // gid and cid.
        val postLink = appLink.split("/").last()
        val args = postLink.split("-")
        val type = args[0]
        val gid = args[1]
        val cid = args[2]
        if (cid != "0") {
            UIHelper.gotoPostDetailActivity(
                context,
                type.toInt(),
                gid.toInt(),
                isAskAgain = true
            )
        } else {
            toPostDetail(context, type, gid)
        }
    }

    /** Answer Question
     * https://app.example/answer/62-1175646-1
     * */
    private fun parseAskAnswer(context: Context, appLink: String) {
        // Example: "62-1175646-1" passes gid 1175646 and type 62 to the answer screen, in that
        // order; the third field is not read.
        val postLink = appLink.split("/").last()
        val args = postLink.split("-")
        val type = args[0]
        val gid = args[1]
        jumpToPage(context, UIHelper.getAnswerActivityIntent(context, gid.toInt(), type.toInt()))
    }

    /**
     * 小程序课程相关AppLink处理方法
     */
    private fun parseBook(context: Context, appLink: String) {
        // The keyword tests look at the whole link, not just the segment. With "intro" the segment
        // goes as a string to action 2; with "promotion" it is parsed to an Int and passed as
        // assistId to action 3. Any other link opens class detail.
        val bookLink = appLink.split("/").last()
        // 区分小程序课程类型
        if (appLink.contains("intro")) {
            UIHelper.gotoSimpleActionWebviewActivity(context, 2, bookLink)
            return
        } else if (appLink.contains("promotion")) {
            val promotionType = bookLink.toInt()
            UIHelper.gotoSimpleActionWebviewActivity(context, 3, assistId = promotionType)
            return
        }
        UIHelper.gotoClassDetailActivity(context, bookLink)
    }

    /** Check Post
     * https://app.example/ex-post/62-35480?r=c9f1e9980a28e8f4
     * */
    private fun parsePost(context: Context, appLink: String, toShare: Boolean = false) {
        // 8 is the length of "ex-post/". The id runs to the first '?' or the end, so
        // "ex-post/62-35480?r=…" gives gid "62" and cid "35480". uid comes from the query and
        // defaults to "0".
        val start = appLink.indexOf("ex-post/") + 8
        val end = if (appLink.contains("?")) appLink.indexOf("?") else appLink.length
        val postLink = appLink.substring(start, end)
        val args = postLink.split("-")
        val gid = args[0]
        val cid = args[1]
        val uid = appLink.getUrlArgs()["uid"] ?: "0"
        toPostDetail(context, gid, cid, toShare, uid)
    }

    /**
     * Asynchronous: the screen is chosen only after the membership check returns. isExpire "0" or
     * "1" falls through to the content screen, "2" opens renewal, "3" opens the share page with
     * uid, and any other value opens nothing.
     */
    private fun toPostDetail(context: Context, gid: String, cid: String, toShare: Boolean = false, uid: String = "0") {
        RepositoryFactory.remote().circle().checkIsInCircle(gid, cid).subscribe(object : OnRequestObserver<CircleInCheckB>() {
            override fun onSucceed(result: CircleInCheckB?): Boolean {
                when (result!!.isExpire) {
                    "0", "1" -> {
                    }
                    "2" -> {
                        // jump to renew page
                        jumpToPage(context, UIHelper.getRenewCircleActivityIntent(context, gid.toInt()))
                        return true
                    }
                    "3" -> {
                        // jump to share page
                        jumpToPage(context, UIHelper.getPostDetailToShareActivityIntent(context, gid.toInt(), cid.toInt(), uid.toInt()))
                        return true
                    }
                    else -> return true
                }

                // Product wins over long text. A result with both flags set opens the shop article
                // screen.
                val intent = if (result.isProduct == 1)
                    UIHelper.getShopArticleActivityIntent(context, gid.toInt(), cid.toInt())
                else if (result.isLongText == 1)
                    UIHelper.getArticleDetailActivityIntent(context, gid.toInt(), cid.toInt(), true)
                else UIHelper.getPostDetailActivity(context, gid.toInt(), cid.toInt(), true)
                jumpToPage(context, intent)
                return true
            }
        })
    }

    /** Join Coterie
     * https://app.example/ex-group/62
     * */
    private fun parseGroup(context: Context, appLink: String) {
        // 9 is the length of "ex-group/". For example, "ex-group/62?uid=5" gives gid "62".
        val start = appLink.indexOf("ex-group/") + 9
        val end = if (appLink.contains("?")) appLink.indexOf("?") else appLink.length
        val gid = appLink.substring(start, end)
        RepositoryFactory.remote().circle().checkIsInCircle(gid).subscribe(object : OnRequestObserver<CircleInCheckB>() {
            override fun onSucceed(result: CircleInCheckB?): Boolean {
                when (result!!.isExpire) {
                    "0", "1" -> {
                    }
                    "2" -> {
                        // jump to renew page
                        jumpToPage(context, UIHelper.getRenewCircleActivityIntent(context, gid.toInt()))
                        return true
                    }
                    "3" -> {
                        // The query is read only in this branch. authorId defaults to "0", while
                        // couponNo stays null when absent.
                        val args = appLink.getUrlArgs()
                        val authorId = args["uid"] ?: "0"
                        val couponNo = args["couponNo"]
                        jumpToPage(context, UIHelper.getJoinCircleActivityIntent(context, gid.toInt(), authorId, couponNo))
                        return true
                    }
                    else -> return true
                }
                jumpToPage(context, UIHelper.getCircleDetailActivityIntent(context, gid.toInt()))
                return true
            }

            // A failed membership check still opens the circle detail screen for gid.
            override fun onFailure(message: String?, code: String): Boolean {
                jumpToPage(context, UIHelper.getCircleDetailActivityIntent(context, gid.toInt()))
                return true
            }
        })
    }

    private fun jumpToRenew(context: Context, appLink: String) {
        // Takes everything after the last '/', so "renew-group/62?couponNo=A1" gives
        // "62?couponNo=A1".
        val renewLink = appLink.substring(appLink.lastIndexOf("/") + 1)
        // check if contains args
        if (renewLink.contains("couponNo")) {
            // args[0] is the circle id and args[1] the query string. The query is split into
            // key=value pairs only after the circle info arrives.
            val args = renewLink.split("?")
            RepositoryFactory.remote().circle().getCircleInfo(args[0].toInt()).subscribe(object : OnRequestObserver<CircleInfoB>() {
                override fun onSucceed(result: CircleInfoB?): Boolean {
                    val map = HashMap<String, String>()
                    args[1].split("&").forEach {
                        val p = it.split("=")
                        map[p[0]] = p[1]
                    }
                    jumpToPage(context, UIHelper.getCircleRenewalCouponActivityIntent(context, result!!, map["couponNo"]!!))
                    // Defers the return value to OnRequestObserver's own onSucceed.
                    return super.onSucceed(result)
                }
            })
        } else {
            // no args
            UIHelper.gotoRenewCircleActivity(context, renewLink.toInt())
        }
    }

    /** Preview
     * https://app.example/preview/62-35480
     */
    private fun parsePreview(context: Context, appLink: String) {
        // 8 is the length of "preview/". Fewer than two '-' separated fields shows a toast and
        // opens nothing.
        val start = appLink.indexOf("preview/") + 8
        val end = if (appLink.contains("?")) appLink.indexOf("?") else appLink.length
        val postLink = appLink.substring(start, end)
        val args = postLink.split("-")
        if (args.size < 2) {
            toastFail(context, "数据错误")
            return
        }
        val gid = args[0]
        val pid = args[1]
        jumpToPage(context, UIHelper.getDiscoverDetailActivityIntent(context, gid.toInt(), pid.toInt()))
    }

    /**
     * An Application context goes through startActivityPro; any other context calls startActivity
     * directly.
     */
    private fun jumpToPage(context: Context, intent: Intent) {
        if (context is Application) {
            context.startActivityPro(intent)
        } else context.startActivity(intent)
    }
}
