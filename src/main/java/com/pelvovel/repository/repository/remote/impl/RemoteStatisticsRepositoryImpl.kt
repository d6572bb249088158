/*
 * Sends counters for splash and discover ad shows and clicks through a lazily created singleton.
 * Each method gets a RemoteStatisticsRepository implementation from RetrofitClient.default,
 * forwards the caller's RequestBody to the method of the same name and applies
 * RxSchedulers.toMain(). The class holds no state of its own.
 */
package com.pelvovel.repository.repository.remote.impl

import com.pelvovel.repository.bean.base.NormalResponseB
import com.pelvovel.repository.net.RetrofitClient
import com.pelvovel.repository.repository.remote.RemoteStatisticsRepository
import com.pelvovel.universalib.rx.RxSchedulers
import com.pelvovel.universalib.standard.BaseB
import io.reactivex.Observable
import okhttp3.RequestBody

class RemoteStatisticsRepositoryImpl private constructor() : RemoteStatisticsRepository {

    /**
     * The Observable is returned unsubscribed, so a show or click is only reported if the caller
     * subscribes to it.
     */
    override fun splashADShowIncrease(body: RequestBody): Observable<NormalResponseB<BaseB>> {
        return RetrofitClient.default.create(RemoteStatisticsRepository::class.java)
                .splashADShowIncrease(body)
                .compose(RxSchedulers.toMain())
    }

    override fun splashADClickIncrease(body: RequestBody): Observable<NormalResponseB<BaseB>> {
        return RetrofitClient.default.create(RemoteStatisticsRepository::class.java)
                .splashADClickIncrease(body)
                .compose(RxSchedulers.toMain())
    }

    override fun discoverADShowIncrease(body: RequestBody): Observable<NormalResponseB<BaseB>> {
        return RetrofitClient.default.create(RemoteStatisticsRepository::class.java)
                .discoverADShowIncrease(body)
                .compose(RxSchedulers.toMain())
    }

    override fun discoverADClickIncrease(body: RequestBody): Observable<NormalResponseB<BaseB>> {
        return RetrofitClient.default.create(RemoteStatisticsRepository::class.java)
                .discoverADClickIncrease(body)
                .compose(RxSchedulers.toMain())
    }


    companion object {
        /**
         * The private constructor plus this lazy property means one instance exists per process,
         * created on first read.
         */
        val instance: RemoteStatisticsRepository by lazy {
            RemoteStatisticsRepositoryImpl()
        }
    }

}
