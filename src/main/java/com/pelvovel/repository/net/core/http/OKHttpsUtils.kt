package com.pelvovel.repository.net.core.http

import okhttp3.OkHttpClient

import java.util.concurrent.TimeUnit

/**
 * Common OkHttp setup for both Retrofit clients. Certificates are checked by the platform's
 * default trust store; nothing here relaxes TLS.
 */
object OKHttpsUtils {

    /**
     * Connecting gets half the time allowed for each read or write (15 s against 30 s).
     */
    private const val CONNECT_TIMEOUT_S = 15L
    private const val READ_WRITE_TIMEOUT_S = 30L

    /**
     * @param retryOnConnectionFailure whether OkHttp silently retries a request after a
     * connection failure
     */
    fun getHttpClientBuilder(retryOnConnectionFailure: Boolean): OkHttpClient.Builder {
        // A new builder on every call, so each client can add its own interceptors without
        // touching the other's.
        return OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_S, TimeUnit.SECONDS)
                .readTimeout(READ_WRITE_TIMEOUT_S, TimeUnit.SECONDS)
                .writeTimeout(READ_WRITE_TIMEOUT_S, TimeUnit.SECONDS)
                .retryOnConnectionFailure(retryOnConnectionFailure)
    }
}
