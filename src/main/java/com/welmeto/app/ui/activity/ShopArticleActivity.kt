/*
 * Shows a product post as a web page and connects that page to native actions, the post menu and
 * payment results. Setup runs in a fixed order: beforeViewAttach reads gid and cid and binds the
 * presenter, afterViewAttach asks for the circle, and the first setCircleDetail configures the
 * WebView, installs the bridge and loads the product link. After each page finishes loading,
 * ProductActionHelper, built around the same WebView, pushes the tokens, the post state and the
 * font sizes into it. The menu icon fetches the post and then its plates. PayEventB results either
 * reload the page or cancel the order stored by setTradeId.
 */
package com.welmeto.app.ui.activity

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.sharesdk.ShareCenter
import com.pelvovel.universalib.ktx.copyContent
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.pelvovel.universalib.utils.EventBusPro
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.umeng.socialize.bean.SHARE_MEDIA
import com.welmeto.app.R
import com.welmeto.app.backend.event.PayEventB
import com.welmeto.app.backend.event.RefreshPostListEventB
import com.welmeto.app.ktx.destroyWebView
import com.welmeto.app.ktx.getCurrentFontSize
import com.welmeto.app.ktx.initWebView
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.BaseEventActivity
import com.welmeto.app.ui.activity.presenter.ShopArticlePresenter
import com.welmeto.app.ui.dialog.ChangeTopicDialog
import com.welmeto.app.utils.ProductActionHelper
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.utils.WebStatics
import com.welmeto.app.view.dialog.NormalHintDialog
import com.welmeto.app.view.dialog.SharePostDialog
import kotlinx.android.synthetic.main.activity_shop_article.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 商品主题：a product post ("gid", "cid"), shown as the post's web page. The page gets the
 * user's token and the post state through the bridge, and calls back through "RRJSBridge" to
 * buy (order, then WeChat pay), open profiles, likes, images and the circle. The toolbar menu
 * holds the post operations (collect, essence, top, move topic, report, block, delete) and the
 * share targets.
 */
class ShopArticleActivity : BaseEventActivity() {

    /**
     * Bound to this activity in beforeViewAttach. It is told to stop in onDestroy, before the base
     * class tears the screen down.
     */
    private val mPresenter = ShopArticlePresenter()

    /**
     * Read from the intent extras in beforeViewAttach. A missing extra leaves 0, and that 0 then
     * goes into every URL and request built below.
     */
    private var gid = 0
    private var cid = 0
    /**
     * Stays null until setCircleInfo runs. Until then the post sheet and the generate-image share
     * return without doing anything.
     */
    private var circleInfo: CircleInfoB? = null
    /**
     * Holds the last value setTradeId received. It is read only when a payment reports -2, to
     * cancel that order.
     */
    private var tradeId: String? = null
    /**
     * Guards the one-time WebView setup in setCircleDetail, so the client and the "RRJSBridge"
     * interface are installed once. Later calls reload the page instead.
     */
    private var pageLoaded = false
    /**
     * Kept so that onPageFinished and the bridge's setTitle can replace the fixed title later.
     */
    private var toolBar: ToolBarManager? = null
    /**
     * Created together with the page. Until then the ?. calls in refreshPostInfo and in the page
     * callbacks do nothing.
     */
    private var actionHelper: ProductActionHelper? = null

    override fun getLayoutResID(): Int {
        return R.layout.activity_shop_article
    }

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        gid = intent.getIntExtra("gid", 0)
        cid = intent.getIntExtra("cid", 0)
        mPresenter.setView(this)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        // Only the circle is requested here. Nothing loads the page until setCircleDetail is
        // called.
        mPresenter.getCircleInfo(gid)
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        toolBar = ToolBarManager.with(currentActivity, contentView)
            .setTitle("商品详情")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
            .setRightMenuIconRes(R.drawable.ic_black_more)
            .setRightMenuIconClickListener {
                // The operations need the post's current state, so it is fetched on each tap.
                mPresenter.getPostDetailForGenerateImage(gid, cid) { post ->
                    mPresenter.getPlate(gid, post)
                }
            }
    }

    fun setCircleInfo(result: CircleInfoB) {
        circleInfo = result
    }

    /**
     * Loads the product page once the circle is known; later calls only refresh the post state.
     */
    fun setCircleDetail(result: CircleInfoB?) {
        if (pageLoaded) {
            reloadPage()
            return
        }
        pageLoaded = true
        // initWebView runs first, so the client and the bridge set next are added to an already
        // configured view. The helper wraps this same view, so its calls reach the loaded page.
        web_view.initWebView()
        actionHelper = ProductActionHelper(web_view)
        web_view.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Once loaded, the page's own title replaces "商品详情". An empty or null title leaves
                // the current one.
                val title = view?.title
                if (!TextUtils.isEmpty(title)) {
                    toolBar?.setTitle(title!!)
                }
                val user = UserCenter.getUser()
                // The tokens go only to pages of the product page's own scheme and host.
                val page = Uri.parse(url ?: ""); val own = Uri.parse(WebStatics.getSharePost(gid, cid))
                // For example, after a link takes the view to another host, that page gets no
                // tokens. The post info and the font sizes below are still sent to it.
                if (user?.access_token != null && user.refresh_token != null && page.scheme == own.scheme && page.host == own.host) {
                    actionHelper?.setToken(user.access_token!!, user.refresh_token!!)
                }
                // Runs after every page load and passes 0 where refreshPostInfo later sends the
                // post's essence and top flags.
                actionHelper?.setPostInfo(gid, cid, 0)
                // getCurrentFontSize picks one value from each set of three. Each value of the
                // second set is 4 larger than the matching value of the first, for example 22
                // against 18.
                actionHelper?.changeFontSize(getCurrentFontSize(18f, 16f, 14f), getCurrentFontSize(22f, 20f, 18f))
            }
        }
        // Every @JavascriptInterface method of NativeProxy becomes callable from the page under
        // this name.
        web_view.addJavascriptInterface(NativeProxy(), "RRJSBridge")
        web_view.loadUrl(WebStatics.getSharePost(gid, cid))
    }

    private fun reloadPage() {
        // Reloads the page currently shown rather than the product link, so after a purchase the
        // user stays on the page where they paid. The product link is used only when the view has
        // no URL yet.
        web_view.loadUrl(web_view.url ?: WebStatics.getSharePost(gid, cid))
    }

    fun refreshPostInfo(gid: Int, cid: Int, isGood: Int, isTop: Int) {
        actionHelper?.setPostInfo(gid, cid, isGood, isTop)
    }

    fun setTradeId(tradeId: String) {
        this.tradeId = tradeId
    }

    fun deleteItem() {
        // The refresh event is posted before finish, so post lists elsewhere drop the deleted
        // post.
        EventBusPro.post(RefreshPostListEventB())
        finish()
    }

    fun showChangeTopicDialog(plates: ArrayList<PlateB>, postItem: PostItemB) {
        // Only custom plates can take a post.
        val list = ArrayList(plates.filter { it.isCustom == 1 })
        ChangeTopicDialog(list, gid, postItem.cid) {
            // After a move, the post's essence and top flags are sent to the page again. A null
            // isTop is sent as 0.
            refreshPostInfo(gid, cid, postItem.isGood, postItem.isTop ?: 0)
        }.show(this)
    }

    fun showOprationDialog(item: PostItemB, onlyShare: Boolean, showMoveTopic: Boolean) {
        // The sheet needs the circle, so a tap before setCircleInfo opens nothing.
        val circle = circleInfo ?: return
        (SharePostDialog.newInstance(
            if (onlyShare) SharePostDialog.TYPE_ONLY_SHARE else SharePostDialog.TYPE_BOTH,
            SharePostDialog.SHARE_TYPE.PRODUCT
        )
            .transmitPostItem(item, false, showMoveTopic)
            .transmitCircleInfo(circle)
            .show(this) as SharePostDialog)
            .also {
                // The listeners are attached after show(). The share listener is built for this
                // one post, so its link and title match it.
                it.onPostActionListener = postActionListener
                it.onShareActionListener = shareActionListener(item)
            }
    }

    /**
     * Each toggle sends the opposite of the post's current flag: 0 becomes 1, and any other value
     * becomes 0.
     */
    private val postActionListener = object : SharePostDialog.OnPostOperationListener {
        override fun top(postItem: PostItemB) {
            mPresenter.setTop(gid, postItem, if (postItem.isTop == 0) 1 else 0)
        }

        override fun select(postItem: PostItemB) {
            mPresenter.setSelection(gid, postItem, if (postItem.isGood == 0) 1 else 0)
        }

        override fun changeTopic(postItem: PostItemB) {
            mPresenter.getMovePlate(gid, postItem)
        }

        override fun collect(postItem: PostItemB) {
            mPresenter.collect(postItem, if (postItem.isCollect == 0) 1 else 0)
        }

        override fun report(postItem: PostItemB) {
            UIHelper.gotoReportActivity(this@ShopArticleActivity, gid, postItem.cid)
        }

        override fun block(postItem: PostItemB) {
            // Blocking, like delete below, waits for the confirm button. The dialog text names the
            // author by nickname.
            NormalHintDialog().transmitMessage("确定要将 ${postItem.nickname} 拉黑？拉黑后该用户所发表的内容仅其个人可见，不会骚扰到其他成员")
                .setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
                    override fun onPositive(baseDialog: BaseDialog) {
                        mPresenter.block(gid, postItem.uid)
                    }
                }).show(this@ShopArticleActivity)
        }

        override fun delete(postItem: PostItemB) {
            NormalHintDialog().transmitMessage(getString(R.string.dialog_delete_post))
                .setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
                    override fun onPositive(baseDialog: BaseDialog) {
                        mPresenter.delete(gid, postItem)
                    }
                }).show(this@ShopArticleActivity)
        }

        override fun edit(postItem: PostItemB) {
            // Product posts are edited on the web, not in the app.
        }
    }

    /**
     * The link, title and description are fixed when the sheet opens. A post with an empty title
     * is shared under its content. The description uses the user's nickname and the circle's name
     * as they are at that moment.
     */
    private fun shareActionListener(item: PostItemB): SharePostDialog.OnShareActionListener {
        val link = WebStatics.getSharePost(gid, item.cid)
        val title = item.title.ifEmpty { item.content }
        val description = "来自 ${UserCenter.getUserInfo()?.nickname} 「${circleInfo?.name}」的分享"
        return object : SharePostDialog.OnShareActionListener {
            override fun shareToFriend(postItem: PostItemB?) {
                ShareCenter.shareWeb(this@ShopArticleActivity, link, title, description, item.photoUrl, SHARE_MEDIA.WEIXIN)
            }

            override fun shareToCircle(postItem: PostItemB?) {
                ShareCenter.shareWeb(this@ShopArticleActivity, link, title, description, item.photoUrl, SHARE_MEDIA.WEIXIN_CIRCLE)
            }

            override fun shareToWeibo(postItem: PostItemB?) {
                ShareCenter.shareWeb(this@ShopArticleActivity, link, title, description, item.photoUrl, SHARE_MEDIA.SINA)
            }

            override fun shareToGenerateImage(postItem: PostItemB?) {
                // The image card needs the circle, so without it this share does nothing.
                val circle = circleInfo ?: return
                UIHelper.gotoSharePostActivity(this@ShopArticleActivity, postItem!!, circle)
            }

            override fun copyLink(postItem: PostItemB?) {
                copyContent(this@ShopArticleActivity, link) {
                    showToast("已复制至剪贴板")
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPayCallBack(event: PayEventB) {
        // Codes 0 and 9000 both count as success and reload the page so it shows the purchase. -1
        // only reports failure, and any code not listed is ignored.
        when (event.errorCode) {
            0, 9000 -> {
                showToastSuccess("购买成功")
                reloadPage()
            }
            -1 -> showToastFail("支付失败")
            -2 -> {
                // A cancelled payment also cancels the order it was for.
                tradeId?.let { mPresenter.cancelOrder(it) }
                showToastFail("支付取消")
            }
        }
    }

    /**
     * Calls from the product page; they arrive on the bridge thread and run on the main thread.
     */
    inner class NativeProxy {
        private val gson = Gson()
        /**
         * Bridge arguments are read as a flat map of strings, so numeric ids are converted with
         * toInt. A missing key makes getValue throw, and a value that is not a number makes toInt
         * throw.
         */
        private val mapType = object : TypeToken<HashMap<String, String>>() {}.type

        private fun args(formatJson: String): Map<String, String> = gson.fromJson(formatJson, mapType)

        @JavascriptInterface
        fun buyProduct(formatJson: String) {
            // The raw JSON is passed to the presenter without being parsed here.
            runOnUiThread { mPresenter.buyProduct(formatJson) }
        }

        @JavascriptInterface
        fun goRealname() {
            runOnUiThread { UIHelper.gotoRealNameAuthActivity(this@ShopArticleActivity) }
        }

        @JavascriptInterface
        fun goBindMobile() {
            runOnUiThread { UIHelper.gotoBindPhoneFirstActivity(this@ShopArticleActivity) }
        }

        @JavascriptInterface
        fun goProfile(formatJson: String) {
            // Arguments are parsed on the bridge thread. Only the navigation runs on the main
            // thread.
            val map = args(formatJson)
            runOnUiThread {
                UIHelper.gotoPublishListOthersActivity(this@ShopArticleActivity, map.getValue("gid").toInt(), map.getValue("uid").toInt())
            }
        }

        @JavascriptInterface
        fun goZanList(formatJson: String) {
            val map = args(formatJson)
            runOnUiThread {
                UIHelper.gotoLikeListActivity(this@ShopArticleActivity, map.getValue("gid").toInt(), map.getValue("cid").toInt())
            }
        }

        @JavascriptInterface
        fun goGroup(formatJson: String) {
            val map = args(formatJson)
            runOnUiThread { UIHelper.gotoCircleDetailActivity(this@ShopArticleActivity, map.getValue("gid").toInt()) }
        }

        @JavascriptInterface
        fun previewImage(formatJson: String) {
            // Expects an object with "index" and "urls". For example, index 1 with three urls
            // opens the preview at the second image.
            val json = JsonParser().parse(formatJson).asJsonObject
            val index = json.get("index").asInt
            val list = ArrayList<String>()
            json.getAsJsonArray("urls").forEach { list.add(it.asString) }
            runOnUiThread { UIHelper.gotoImagePreviewActivity(this@ShopArticleActivity, list, index) }
        }

        @JavascriptInterface
        fun setTitle(formatJson: String) {
            // A call without "title" returns early and leaves the toolbar unchanged.
            val title = args(formatJson)["title"] ?: return
            runOnUiThread { toolBar?.setTitle(title) }
        }
    }

    override fun onBackPressed() {
        // Back walks the page's history first and closes the screen only when there is no history
        // left.
        if (web_view.canGoBack()) {
            web_view.goBack()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        // The presenter is stopped first, then the base class is torn down, and the WebView is
        // destroyed last.
        mPresenter.onDestroy()
        super.onDestroy()
        web_view?.destroyWebView()
    }
}
