/*
 * Uploads files as multipart requests and fetches the upload tokens and display URLs tied to those
 * uploads. Each call returns an Observable of NormalResponseB.
 */
package com.pelvovel.repository.repository.remote

import com.pelvovel.repository.bean.UploadImageResultB
import com.pelvovel.repository.bean.UploadTokenB
import com.pelvovel.repository.bean.base.NormalResponseB
import com.pelvovel.repository.bean.post.UploadVoiceB

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface RemoteUploadRepository {

    /**
     * The reply is parsed as an UploadImageResultB.
     */
    @POST("/api/qiniu/private")
    @Multipart
    fun uploadPrivateV2(@Part file: MultipartBody.Part): Observable<NormalResponseB<UploadImageResultB>>//post

    /**
     * The data comes back as a plain String.
     */
    @POST("/api/qiniu/public")
    @Multipart
    fun uploadPublic(@Part file: MultipartBody.Part): Observable<NormalResponseB<String>>//post

    /**
     * Uploads a sound file; the reply is parsed as UploadVoiceB.
     */
    @POST("/api/qiniu/private/sound")
    @Multipart
    fun uploadVoice(@Part file: MultipartBody.Part): Observable<NormalResponseB<UploadVoiceB>>//post

    /**
     * bucket chooses which storage bucket the returned token is issued for.
     */
    @GET("/api/qiniu/token")
    fun getUploadToken(@Query("bucket") bucket: String):Observable<NormalResponseB<UploadTokenB>>

    /**
     * The url query goes through Retrofit's URL encoding, and the reply data is a String.
     */
    @GET("/api/qiniu/private/url")
    fun getUploadShowUrl(@Query("url") url:String):Observable<NormalResponseB<String>>

}
