package com.pelvovel.repository.net.core.cookies

import android.content.Context
import android.os.Build
import android.webkit.CookieManager
import android.webkit.CookieSyncManager

import com.pelvovel.repository.core.RepositoryFactory

/**
 * Hands the logged-in user's token to WebView pages through a cookie on the page's URL.
 */
class CookieCenter private constructor() {

    companion object {
        private val singleton: CookieCenter by lazy { CookieCenter() }

        fun getInstance(): CookieCenter = singleton
    }

    /**
     * Sets (or, when logged out, clears) the access_token cookie for [url] before it is loaded.
     */
    @Suppress("DEPRECATION")
    fun synCookies(context: Context?, url: String?) {
        if (url.isNullOrEmpty()) {
            return
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && context != null) {
            CookieSyncManager.createInstance(context)
        }
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        val token = RepositoryFactory.local().accountRepository().getUser()?.access_token
        cookieManager.setCookie(url, "access_token=${token ?: ""}")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush()
        } else {
            CookieSyncManager.getInstance().sync()
        }
    }
}
