/*
 * Asks the remote misc repository for the shop's web address and opens it in an in-page WebView
 * under a white toolbar. The toolbar is built before the request, so toolBarManager exists by the
 * time a loaded page reports its title, which then replaces the default one. Back presses walk the
 * WebView history before closing the activity.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.ktx.initWebView
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import kotlinx.android.synthetic.main.activity_shopping_record.*

class ShopWebActivity : BaseViewActivity() {

    // Stays null until initToolBar runs; setToolbarTitle skips the update while it is null.
    private var toolBarManager: ToolBarManager? = null

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()

        getShopWebUrl()
    }

    private fun getShopWebUrl(){
        RepositoryFactory.remote()
                .misc()
                .getShopWebUrl()
                .subscribe(object : OnRequestObserver<String>() {
                    override fun onSucceed(result: String?): Boolean {
                        // A null result throws here instead of loading a page; the WebView is set
                        // up only once the URL is known.
                        initWebView(result!!)
                        return true
                    }
                })
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity as Activity, R.color.white)
        toolBarManager = ToolBarManager.with(currentActivity, contentView)
                .setTitle("商城")
                .setBackground(R.color.white)
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private fun initWebView(url: String) {
        web_view.initWebView()

        // Set after the shared initWebView setup and before loadUrl, so the first page's finish is
        // caught.
        web_view.setWebViewClient(object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                val title = view?.getTitle()
                // A null or empty page title leaves the previous toolbar title, such as 商城, in
                // place.
                if (!TextUtils.isEmpty(title)) {
                    setToolbarTitle(title!!)
                }
            }
        })

        web_view.loadUrl(url)
    }

    private fun setToolbarTitle(title: String) {
        toolBarManager?.setTitle(title)
    }

    override fun onBackPressed() {
        if (web_view.canGoBack()) {
            web_view.goBack()
        } else {
            finish()
        }
    }

    override fun getLayoutResID(): Int = R.layout.activity_shopping_record

}
