/*
 * Holds two lazily built Retrofit instances that differ only in base URL, each taken from a system
 * property with a fixed fallback. Both use an OkHttp client that registers TokenCheckInterceptor
 * before TokenAddInterceptor. The check therefore sees each call first, and every request it
 * proceeds with, including its token refresh, then passes through the header-adding interceptor.
 * Bodies are converted by WMGsonConverterFactory, and calls are adapted to RxJava2 types.
 */
package com.pelvovel.repository.net

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.pelvovel.repository.net.core.http.OKHttpsUtils
import com.pelvovel.repository.net.core.intercepotor.TokenAddInterceptor
import com.pelvovel.repository.net.core.intercepotor.TokenCheckInterceptor
import com.pelvovel.repository.net.core.jsonConverter.WMGsonConverterFactory
import retrofit2.Retrofit

object RetrofitClient {

    /**
     * The getter gets a different JVM name so that its default name does not clash with the
     * explicit getDefault() function below.
     */
    @get:JvmName("defaultRetrofit")
    val default: Retrofit by lazy {
        Retrofit.Builder()
                .client(
                        OKHttpsUtils.getHttpClientBuilder(true)
                                .addInterceptor(TokenCheckInterceptor())
                                .addInterceptor(TokenAddInterceptor())
                                .build()
                )
                .addConverterFactory(WMGsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(System.getProperty("app.api.default") ?: "https://api.app.example")
                .build()
    }

    /** Some callers write the Java getter form. */
    fun getDefault(): Retrofit = default

    val product: Retrofit by lazy {
        Retrofit.Builder()
                .client(
                        OKHttpsUtils.getHttpClientBuilder(true)
                                .addInterceptor(TokenCheckInterceptor())
                                .addInterceptor(TokenAddInterceptor())
                                .build()
                )
                .addConverterFactory(WMGsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(System.getProperty("app.api.product") ?: "https://sa.app.example")
                .build()
    }
}
