/*
 * Adds a JSON Content-Type, a User-Agent built from the device brand and model, and, when a user
 * is stored locally, that user's access_token header to every request before passing it on.
 */
package com.pelvovel.repository.net.core.intercepotor

import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.utils.SystemUtils

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class TokenAddInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain?): Response {
        var agent = "AppClient/Android/Android/unrecognized" // 应用名称/平台/设备品牌/设备型号
        // Any exception from SystemUtils keeps the fallback agent, so a failed device lookup never
        // stops the request.
        try {
            agent = "AppClient/Android/" + SystemUtils.getDeviceBrand() + "/" + SystemUtils.getSystemModel() // 应用名称/平台/设备品牌/设备型号
        } catch (e: Exception) {
        }

        val request = chain!!
                .request()
                .newBuilder()
                .addHeader("Content-Type", CONTENT_TYPE.JSON.type)
                .addHeader("User-Agent", agent)
        val userB = RepositoryFactory.local().accountRepository().getUser()
        // With no stored user, the request goes out with no access_token header at all.
        if (userB != null) {
            request.addHeader("access_token", "${userB.access_token}")
        }

        return chain.proceed(request.build())
    }

    enum class CONTENT_TYPE private constructor(val type: String) {
        URL_ENCODED("application/x-www-form-urlencoded; charset=UTF-8"),
        JSON("application/json; charset=UTF-8");
    }

}
