/*
 * Shows a contract-signing web page and, once signing is detected, records the user as signed and
 * moves on to the bank card binding screen. afterViewAttach sets up the toolbar, installs a
 * WebViewClient on the WebView, then requests the contract URL, whose success response is loaded
 * into that same WebView. Signing counts as done when a loading URL contains "yun/sign/suc" or
 * when the request fails with code "13". Both cases save yunSignStatus = 1, open the bank card
 * page and finish this activity.
 */
package com.welmeto.app.ui.activity

import android.graphics.Bitmap
import android.os.Bundle
import com.orhanobut.logger.Logger
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.pelvovel.repository.bean.me.WithdrawContractB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.ktx.initWebView
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.utils.UIHelper

/**
 * 云账户签约
 */
class WithdrawContractActivity : BaseViewActivity() {

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        initView()
        // Runs after initView, so the custom client is already watching for the success URL when
        // the contract page loads.
        getContractAddress()
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("签订协议")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private fun initView() {
        val wvContract = findViewById<WebView>(R.id.web_view)
        wvContract.initWebView()
        wvContract.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                Logger.i("shouldOverrideUrlLoading url=$request")
                // Returning true stops the WebView from loading the success URL. A null request
                // becomes the string "null", which does not match, so loading falls through to the
                // default behaviour.
                return if (request?.url.toString().contains("yun/sign/suc")) {
                    UserCenter.saveUser { yunSignStatus = 1 }
                    UIHelper.gotoBindBankcardActivity(this@WithdrawContractActivity)
                    finish()
                    true
                } else {
                    super.shouldOverrideUrlLoading(view, request)
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Logger.i("onPageStarted $url")
                // Checks the URL when a page starts loading as well, so a success page reached
                // without shouldOverrideUrlLoading is still caught.
                if (url!!.contains("yun/sign/suc")) {
                    signSuccess()
                }
            }
        }
    }

    private fun getContractAddress() {
        RepositoryFactory.remote().account().getWithdrawContract()
            .subscribe(object : OnRequestObserver<WithdrawContractB>(this) {
                override fun onSucceed(result: WithdrawContractB?): Boolean {
                    result?.let {
                        // A null result leaves the WebView blank, but the response is still
                        // reported as handled.
                        findViewById<WebView>(R.id.web_view).loadUrl(it.url)
                    }
                    return true
                }

                override fun onFailure(message: String?, code: String): Boolean {
                    // Code "13" goes straight to the signed path without loading any page. Any
                    // other code uses the base failure handling.
                    if (code == "13") {
                        signSuccess()
                        return true
                    }
                    return super.onFailure(message, code)
                }
            })
    }

    /**
     * 签约成功
     */
    private fun signSuccess() {
        UserCenter.saveUser { yunSignStatus = 1 }
        UIHelper.gotoBindBankcardActivity(this)
        finish()
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_withdraw_contract
    }
}
