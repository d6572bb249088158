/*
 * Handles file uploads and upload-related lookups as a lazily created singleton. Each method gets
 * a RemoteUploadRepository implementation from RetrofitClient.default, passes its argument
 * unchanged to the method of the same name and applies RxSchedulers.toMain() to the result. The
 * three upload methods take an already built MultipartBody.Part, so the caller sets the part name
 * and media type.
 */
package com.pelvovel.repository.repository.remote.impl

import com.pelvovel.repository.bean.UploadImageResultB
import com.pelvovel.repository.bean.UploadTokenB
import com.pelvovel.repository.bean.base.NormalResponseB
import com.pelvovel.repository.bean.post.UploadVoiceB
import com.pelvovel.repository.net.RetrofitClient
import com.pelvovel.repository.repository.remote.RemoteUploadRepository
import com.pelvovel.universalib.rx.RxSchedulers
import io.reactivex.Observable
import okhttp3.MultipartBody

class RemoteUploadRepositoryImpl private constructor() : RemoteUploadRepository {

    /**
     * uploadPublic yields only a String payload inside NormalResponseB, while uploadPrivateV2 and
     * uploadVoice return structured result types.
     */
    override fun uploadPublic(file: MultipartBody.Part): Observable<NormalResponseB<String>> {
        return RetrofitClient.default.create(RemoteUploadRepository::class.java)
                .uploadPublic(file)
                .compose(RxSchedulers.toMain())
    }

    override fun uploadPrivateV2(file: MultipartBody.Part): Observable<NormalResponseB<UploadImageResultB>> {
        return RetrofitClient.default.create(RemoteUploadRepository::class.java)
                .uploadPrivateV2(file)
                .compose(RxSchedulers.toMain())
    }

    override fun uploadVoice(file: MultipartBody.Part): Observable<NormalResponseB<UploadVoiceB>> {
        return RetrofitClient.default.create(RemoteUploadRepository::class.java)
                .uploadVoice(file)
                .compose(RxSchedulers.toMain())
    }

    /**
     * Only the given string is sent, and no empty-string check is made before the call is formed.
     */
    override fun getUploadToken(bucket: String): Observable<NormalResponseB<UploadTokenB>> {
        return RetrofitClient.default.create(RemoteUploadRepository::class.java)
                .getUploadToken(bucket)
                .compose(RxSchedulers.toMain())
    }

    override fun getUploadShowUrl(url: String): Observable<NormalResponseB<String>> {
        return RetrofitClient.default.create(RemoteUploadRepository::class.java)
                .getUploadShowUrl(url)
                .compose(RxSchedulers.toMain())
    }

    companion object {
        /**
         * The lazy property creates the single instance on first read. It is exposed as the
         * interface type, so the private implementation stays hidden from callers.
         */
        val instance: RemoteUploadRepository by lazy {
            RemoteUploadRepositoryImpl()
        }
    }

}
