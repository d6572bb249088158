/*
 * Each test runs a canned JSON envelope through Retrofit with WMGsonConverterFactory and the
 * RxJava2 adapter, then checks how status, info and data come out. Numbers become text and missing
 * info becomes empty. Data of the wrong shape is dropped on a failure but fails the call on a
 * success. An object declared as String arrives as its JSON text.
 */
package com.pelvovel.repository.net.core

import com.google.gson.JsonSyntaxException
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.pelvovel.repository.bean.CheckVersionB
import com.pelvovel.repository.bean.base.NormalResponseB
import com.pelvovel.repository.net.core.jsonConverter.WMGsonConverterFactory
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.http.GET

/**
 * The converter as the app uses it: a Retrofit call returning Observable<NormalResponseB<T>>,
 * answered by a canned body (no network).
 */
class WMGsonConverterFactoryTest {

    interface Api {
        /**
         * The two endpoints differ only in the declared data type, which is what the converter
         * works from.
         */
        @GET("/api/version")
        fun version(): Observable<NormalResponseB<CheckVersionB>>

        @GET("/api/text")
        fun text(): Observable<NormalResponseB<String>>
    }

    private fun api(body: String): Api {
        // The interceptor answers every request itself without calling chain.proceed, so no
        // connection is made and the base URL only has to be valid.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            Response.Builder()
                    .request(chain.request())
                    .protocol(Protocol.HTTP_1_1)
                    .code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("application/json"), body))
                    .build()
        }.build()
        return Retrofit.Builder()
                .baseUrl("http://localhost/")
                .client(client)
                .addConverterFactory(WMGsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Api::class.java)
    }

    @Test
    fun `success envelope gives status, info and typed data`() {
        val r = api("""{"status":"1","info":"ok","data":{"version":"2.1.0","url":"http://x/a.apk","remark":"修复"}}""")
                .version().blockingFirst()
        assertEquals("1", r.status)
        assertEquals("ok", r.info)
        assertEquals("2.1.0", r.data!!.version)
    }

    @Test
    fun `numeric status reads as the string the observers compare`() {
        val r = api("""{"status":11,"info":"待支付","data":{"version":"1"}}""").version().blockingFirst()
        assertEquals("11", r.status)
    }

    @Test
    fun `missing info reads as empty text, never null`() {
        val r = api("""{"status":"1","data":"done"}""").text().blockingFirst()
        assertEquals("", r.info)
        assertEquals("done", r.data)
    }

    @Test
    fun `a failure keeps status and info even when data has the wrong shape`() {
        // data is "" where an object is declared. With status 0 this gives null data rather than
        // an error.
        val r = api("""{"status":"0","info":"验证码错误","data":""}""").version().blockingFirst()
        assertEquals("0", r.status)
        assertEquals("验证码错误", r.info)
        assertNull(r.data)
    }

    @Test
    fun `an object where text is declared arrives as its JSON text`() {
        val r = api("""{"status":"1","info":"ok","data":{"access_token":"a"}}""").text().blockingFirst()
        assertEquals("""{"access_token":"a"}""", r.data)
    }

    @Test
    fun `a success with unreadable data fails the call with a parse error message`() {
        // onErrorReturn turns the error into ErrorHandler's message, so the item shows which path
        // ran: "unexpected" means the call succeeded.
        val error = api("""{"status":"1","info":"ok","data":"oops"}""").version()
                .map { "unexpected" }.onErrorReturn { e ->
                    assertTrue(e is JsonSyntaxException)
                    ErrorHandler(e).errorMessage
                }.blockingFirst()
        assertEquals("数据解析错误", error)
    }
}
