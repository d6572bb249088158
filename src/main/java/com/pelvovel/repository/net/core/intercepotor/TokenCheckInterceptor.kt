/*
 * Watches responses for logged-in users and, when the JSON reply carries status "8", fetches fresh
 * tokens and replays the original request once. intercept reads the body through safeReadBody,
 * which buffers it and decodes a copy so the returned response stays readable. On status "8" it
 * sends refreshTokenRequest through the same chain, and getToken extracts the new pair and
 * persists it via saveTokens. The original request is then resent with the new access_token.
 */
package com.pelvovel.repository.net.core.intercepotor

import android.text.TextUtils

import com.google.gson.JsonParser
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.repository.repository.local.LocalAccountRepository

import java.io.EOFException
import java.io.IOException
import java.nio.charset.Charset
import java.nio.charset.UnsupportedCharsetException

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

import okio.Buffer

import org.json.JSONException
import org.json.JSONObject

class TokenCheckInterceptor : Interceptor {

    private val accountRepository: LocalAccountRepository by lazy {
        RepositoryFactory.local().accountRepository()
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!accountRepository.isLogin()) {
            val builder = chain.request().newBuilder()
            return chain.proceed(builder.build())
        }

        val originalRequest = chain.request()
        val originalResponse = chain.proceed(originalRequest)

        val bodyTemp = originalResponse.body()!!
        val bodyString = safeReadBody(bodyTemp)

        if (TextUtils.isEmpty(bodyString)) {
            return originalResponse
        }

        try {
            // getString throws JSONException when status is absent, and the catch below turns that
            // into returning the first response.
            val status = JSONObject(bodyString).getString("status")

            // status 为 "8" 时刷新Token并重发原请求
            if ("8" == status) {
                // 同步请求方式，获取最新的Token
                val tokenReBody = chain.proceed(refreshTokenRequest()).body()!!
                val result = getToken(safeReadBody(tokenReBody))
                return chain.proceed(originalRequest.newBuilder().removeHeader("access_token").addHeader("access_token", result).build())
            }
        } catch (e: JSONException) {
            return originalResponse
        }

        return originalResponse
    }

    private fun getToken(result: String): String {
        val parser = JsonParser()
        val rootElement = parser.parse(result)
        val dataElement = rootElement.getAsJsonObject().get("data")
        // The data field holds a JSON document encoded as a string, so it is parsed a second time
        // to reach refresh_token and access_token.
        val dataJson = parser.parse(dataElement.getAsString())
        val resultData = dataJson.getAsJsonObject()

        val refresh_token = resultData.get("refresh_token").asString
        val access_token = resultData.get("access_token").asString
        saveTokens(refresh_token, access_token)
        return access_token
    }

    private fun saveTokens(refresh_token: String, access_token: String) {
        // 保存tokens
        val userB = accountRepository.getUser()
        if (userB != null) {
            userB.refresh_token = refresh_token
            userB.access_token = access_token
        }
        accountRepository.setUser(userB)
    }

    private fun refreshTokenRequest(): Request {
        //更新最新的Token请求，需要填写url、post、需要的参数
        val requestBodyHelper = RequestBodyHelper()
        // This requires a stored user with a non-null refresh_token; otherwise the !! throws
        // NullPointerException.
        val refreshToken = accountRepository.getUser()!!.refresh_token!!
        val requestBody = requestBodyHelper
                .addRaw("refresh_token", refreshToken)
                .builder()

        return Request.Builder()
                .url((System.getProperty("app.api.default") ?: "https://api.app.example").trimEnd('/') + "/api/refreshtoken")
                .header("Content-Type", "application/json")
                .post(requestBody)
                .build()
    }

    /**
     * 尝试读取body
     */
    private fun safeReadBody(responseBody: ResponseBody): String {
        val isPlaintext: Boolean
        var content = ""
        val source = responseBody.source()
        try {
            // A read failure here returns an empty string, which intercept treats as having no
            // status.
            source.request(Long.MAX_VALUE) // Buffer the entire body.
        } catch (ignored: IOException) {
            return content
        }

        val buffer = source.buffer
        var charset: Charset = Charset.forName("utf-8")
        var contentType: MediaType? = responseBody.contentType()
        if (contentType != null) {
            try {
                // A media type without a charset falls back to UTF-8, while an unknown charset
                // name yields an empty result.
                charset = contentType.charset(Charset.forName("utf-8"))!!
            } catch (e: UnsupportedCharsetException) {
                return ""
            }
        }
        isPlaintext = isPlaintext(buffer)
        if (isPlaintext) {
            // Reading a clone leaves the buffered bytes unconsumed, so later code can still read
            // the response body.
            val clone = buffer.clone()
            content = clone.readString(charset)
        }

        return content
    }

    /**
     * 判断编码
     */
    private fun isPlaintext(buffer: Buffer): Boolean {
        try {
            val prefix = Buffer()
            // At most the first 64 bytes are examined: a 10-byte body copies 10, and a 200-byte
            // body copies 64.
            val byteCount = if (buffer.size() < 64) buffer.size() else 64L
            buffer.copyTo(prefix, 0, byteCount)
            for (i in 0..15) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                // Within up to 16 code points, any control character other than whitespace, such
                // as a NUL byte, marks the body as binary, while tabs and newlines pass.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            return true
        } catch (e: EOFException) {
            return false // Truncated UTF-8 sequence.
        }

    }


}
