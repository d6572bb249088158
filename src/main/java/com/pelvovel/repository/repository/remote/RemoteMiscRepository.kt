/*
 * Declares Retrofit calls for app-wide extras: notices, ads, splash images, the shop link, fresh
 * audio URLs, content reports, the share link, wallet status, circle-creation helpers, agreements
 * and the version check. Every method yields an Observable of NormalResponseB wrapping its bean.
 * GET arguments become query parameters, and POST bodies are RequestBody objects built by the
 * caller. Some paths carry fixed query strings, and these are sent unchanged alongside any @Query
 * values.
 */
package com.pelvovel.repository.repository.remote

import com.pelvovel.repository.bean.CheckVersionB
import com.pelvovel.repository.bean.CreateCircleExampleB
import com.pelvovel.repository.bean.ReportItemB
import com.pelvovel.repository.bean.ShareUrlBean
import com.pelvovel.repository.bean.ShopIntroStateB
import com.pelvovel.repository.bean.TermOfStatementB
import com.pelvovel.repository.bean.UpdateAudioUrlB
import com.pelvovel.repository.bean.ad.CircleListNoticeB
import com.pelvovel.repository.bean.ad.DialogAdB
import com.pelvovel.repository.bean.ad.IndexNoticeB
import com.pelvovel.repository.bean.ad.SplashAdB
import com.pelvovel.repository.bean.base.NormalResponseB
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.discover.DiscoverItemB
import com.pelvovel.universalib.standard.BaseB

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit builds the implementation from these annotations; the methods are independent and need
 * no particular call order.
 */
interface RemoteMiscRepository {

    /**
     * Takes no arguments, so every call requests the same URL.
     */
    @GET("/api/index/notice/get")
    fun getCircleListNotice(): Observable<NormalResponseB<CircleListNoticeB>>

    /**
     * Parses the ad into DiscoverItemB, the bean used for entries of the discover list, so it can
     * be shown inside that list.
     */
    @GET("/api/find/advertisement/get")
    fun getDiscoverAD(@Query("adId")adId:String):Observable<NormalResponseB<DiscoverItemB>>

    /**
     * The fixed type=S query is written into the path itself, and because the method has no other
     * parameters, the URL never changes. The data is a List of SplashAdB, which may be empty.
     */
    @GET("/api/app/splashlist?type=S")
    fun getSplashImage(): Observable<NormalResponseB<List<SplashAdB>>>

    /**
     * Returns a single DialogAdB with no request parameters.
     */
    @GET("/api/ad/info/get")
    fun getDialogAd(): Observable<NormalResponseB<DialogAdB>>

    /**
     * The data field is parsed as a plain String rather than a bean.
     */
    @GET("/api/gotomall")
    fun getShopWebUrl():Observable<NormalResponseB<String>>

    /**
     * attachIdList is one string, so the caller joins the attachment ids before the call.
     */
    @GET("/api/content/attach/new/url/get")
    fun updateAudioUrl(@Query("attachIdList") attachIdList:String):Observable<NormalResponseB<UpdateAudioUrlB>>

    /**
     * Sends apiVersion:2 and expects a single IndexNoticeB. getTextNotice uses a different path
     * and returns a list of the same bean.
     */
    @GET("/api/tips/get")
    @Headers("apiVersion:2")
    fun getIndexNotice():Observable<NormalResponseB<IndexNoticeB>>

    /**
     * Sends no version header and parses the data as an ArrayList of IndexNoticeB.
     */
    @GET("/api/tips/v2/get")
    fun getTextNotice():Observable<NormalResponseB<ArrayList<IndexNoticeB>>>

    /**
     * The report content comes entirely from the caller's body; only a BaseB status comes back.
     */
    @POST("/api/content/tipoff")
    fun report(@Body data: RequestBody):Observable<NormalResponseB<BaseB>>

    /**
     * Both values are always sent. For example, siteId=5 produces subsiteId=5 next to key.
     */
    @GET("/api/master/tipoff/code/list/get")
    fun getReportItemList(@Query("key")key:String,@Query("subsiteId")siteId:Int):Observable<NormalResponseB<ArrayList<ReportItemB>>>

    /**
     * Takes no arguments and returns a ShareUrlBean.
     */
    @GET("/api/h5/url/get")
    fun getShareUrl(): Observable<NormalResponseB<ShareUrlBean>>

    //@FooterBookId 1篇文章
    //@TalkState 免费闲聊
    //@CashAskPic 百单提问
    //@SingleAskPic 逐条提问
    //@ShopAskPic 店家处提问
    @GET("/api/wallet/status/get")
    fun getShopIntroState(@Query("version") version:String):Observable<NormalResponseB<ShopIntroStateB>>

    //申请创建圈子-获取创建圈子添加示例
    @GET("/api/group/create/material/ex/get")
    fun getCreateCircleExample():Observable<NormalResponseB<CreateCircleExampleB>>

    //验证创建圈子邀请码是否正确
    @POST("api/create/group/invite/code/verify")
    fun verifyInviteCode(@Body data:RequestBody):Observable<NormalResponseB<BaseB>>

    //获取平台协议列表
    @GET("/api/agreement/list/get")
    fun getTermOfStatementList():Observable<NormalResponseB<PageB<TermOfStatementB>>>

    /**
     * Both query values are fixed in the path, so every version check requests the identical URL.
     */
    @GET("/api/app/lastestversion?type=4&appnm=welmeto")
    fun checkVersion(): Observable<NormalResponseB<CheckVersionB>>
}
