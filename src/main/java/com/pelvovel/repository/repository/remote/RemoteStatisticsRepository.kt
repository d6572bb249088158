/*
 * Posts ad impressions and ad clicks to the server, for splash ads and for discover ads. Each call
 * sends a caller-built RequestBody and reads back only a BaseB status.
 */
package com.pelvovel.repository.repository.remote

import com.pelvovel.repository.bean.base.NormalResponseB
import com.pelvovel.universalib.standard.BaseB

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit builds the implementation. Show calls and click calls are separate, so each event needs
 * its own request.
 */
interface RemoteStatisticsRepository {
    /**
     * Records one splash-ad click, with the ad named in the body.
     */
    @POST("/api/splash/advertisement/click/statis")
    fun splashADClickIncrease(@Body data: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * Records that a splash ad was shown; the counterpart for clicks is splashADClickIncrease.
     */
    @POST("/api/splash/advertisement/show/statis")
    fun splashADShowIncrease(@Body data: RequestBody): Observable<NormalResponseB<BaseB>>

    //发现页：点击统计
    @POST("/api/find/advertisement/click/statis")
    fun discoverADClickIncrease(@Body data: RequestBody):Observable<NormalResponseB<BaseB>>

    //发现页：展示统计
    @POST("/api/find/advertisement/show/statis")
    fun discoverADShowIncrease(@Body data: RequestBody):Observable<NormalResponseB<BaseB>>
}
