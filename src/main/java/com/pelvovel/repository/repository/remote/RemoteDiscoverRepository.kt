/*
 * Declares the Retrofit calls for the discover feed, discussion circles, feedback, fonts, paid
 * booklets and the user's bookshelf. Each method describes one HTTP request, and its reply is
 * parsed into a NormalResponseB that wraps the named bean and is handed back through an RxJava
 * Observable. GET methods put their arguments into the URL as query parameters. POST methods take
 * a ready-built okhttp RequestBody, so the caller chooses the body's content and encoding. Paged
 * lists share the index/pageSize pair and return PageB. buyClass and getBookDownloadDetail post to
 * the same /api/book/get path with the same apiVersion:2 header, and differ only in the bean that
 * parses the reply.
 */
package com.pelvovel.repository.repository.remote

import com.pelvovel.repository.bean.BookDownloadB
import com.pelvovel.repository.bean.ClassDetailB
import com.pelvovel.repository.bean.FontTypeListB
import com.pelvovel.repository.bean.Order4PayB
import com.pelvovel.repository.bean.base.NormalResponseB
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.discover.BookBasicInfoB
import com.pelvovel.repository.bean.discover.BookEvaluateB
import com.pelvovel.repository.bean.discover.BookRackItemB
import com.pelvovel.repository.bean.discover.ClassBuyInfoB
import com.pelvovel.repository.bean.discover.ClassListItemB
import com.pelvovel.repository.bean.discover.ClassShareActivityB
import com.pelvovel.repository.bean.discover.ClassShareActivityDetailB
import com.pelvovel.repository.bean.discover.DiscoverCircleB
import com.pelvovel.repository.bean.discover.DiscoverDetailB
import com.pelvovel.repository.bean.discover.DiscoverItemB
import com.pelvovel.repository.bean.discover.DiscoverRecommendB
import com.pelvovel.repository.bean.discover.DiscoverRefreshB
import com.pelvovel.repository.bean.discover.FeedBackMenuB
import com.pelvovel.universalib.standard.BaseB

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface RemoteDiscoverRepository {

    /**
     * Takes no arguments and sends apiVersion:6. It parses the same DiscoverRecommendB as
     * getRecommendCircle, so one renderer can handle both replies.
     */
    @GET("/api/find")
    @Headers("apiVersion:6")
    fun getDiscoverRecommend(): Observable<NormalResponseB<DiscoverRecommendB>>

    /**
     * Has no header and no parameters, so the request URL is the same on every call.
     */
    @GET("/api/recommend/group/list")
    fun getRecommendCircle():Observable<NormalResponseB<DiscoverRecommendB>>

    /**
     * The Kotlin parameter page is sent under the name index. For example, page=2 and pageSize=20
     * produce /api/find/group/list?index=2&pageSize=20.
     */
    @GET("/api/find/group/list")
    fun getDiscoverCircle(
            @Query("index") page:Int,
            @Query("pageSize") pageSize:Int
    ):Observable<NormalResponseB<PageB<DiscoverCircleB>>>

    //----------------------分割线-------------------------------

    //发现页：五个一组循环广告
    @GET("/api/find/content/list")
    fun getDiscoverList(
            @Query("index") index: Int,
            @Query("pageSize") pageSize: Int):
            Observable<NormalResponseB<PageB<DiscoverItemB>>>

    //发现页：阅读统计
    @POST("/api/content/statis/count")
    fun readDiscoverDetailCount(@Body data:RequestBody):Observable<NormalResponseB<BaseB>>

    /**
     * Sends apiVersion:8, which is also the version used by RemotePostRepository.getPostDetail.
     * Both ids are non-null Ints, so gid=3, cid=15 always yields ?gid=3&cid=15.
     */
    @GET("/api/find/content/detail/get")
    @Headers("apiVersion:8")
    fun getDiscoverDetail(
            @Query("gid")gid:Int,
            @Query("cid")cid:Int
            ):Observable<NormalResponseB<DiscoverDetailB>>

    /**
     * The circle ids travel as one string in groupIds, so the caller must join them itself.
     * Retrofit does not split or validate that string.
     */
    @GET("/api/find/group/refresh")
    fun refreshDiscoverCircle(@Query("groupIds")ids:String):Observable<NormalResponseB<DiscoverRefreshB>>

    /**
     * This is the booklet counterpart of refreshDiscoverCircle: the ids string goes in bookIds,
     * and the reply uses the same DiscoverRefreshB bean.
     */
    @GET("/api/find/book/refresh")
    fun refreshDiscoverClass(@Query("bookIds")ids:String):Observable<NormalResponseB<DiscoverRefreshB>>

    //----------------------分割线-------------------------------

    @GET("/api/feedback/menu/get")
    fun getFeedBackMenu():Observable<NormalResponseB<FeedBackMenuB>>

    /**
     * The whole feedback payload comes from the caller's RequestBody. Only a BaseB status is read
     * back.
     */
    @POST("/api/find/feedback")
    fun feedBack(@Body data:RequestBody):Observable<NormalResponseB<BaseB>>

    //----------------------分割线-------------------------------

    @GET("/api/font/list")
    fun getFontTypeList():Observable<NormalResponseB<FontTypeListB>>

    //----------------------分割线------------------------小册相关--------------
    @GET("/api/book/list/for/find/all")
    fun getRecommendClass(
            @Query("index")index:Int,
            @Query("pageSize") size:Int):Observable<NormalResponseB<PageB<ClassListItemB>>>

    //同车圈小册列表
    @GET("/api/book/for/group/list")
    fun getCircleClassList(
            @Query("index")index:Int,
            @Query("pageSize") size:Int,
            @Query("gid") circleId:Int):Observable<NormalResponseB<PageB<ClassListItemB>>>

    //购买小册-立即支付
    @Headers("apiVersion:2")
    @POST("/api/book/get")
    fun buyClass(@Body data:RequestBody):Observable<NormalResponseB<Order4PayB>>

    /**
     * The booklet id is a String here, as it is for getClassCircleList, getClassBasicInfo,
     * getClassBuyInfo and getBookEvaluateList. In getClassBuyInfo, assistId is an Int?; when it is
     * null, Retrofit leaves that parameter out of the URL entirely.
     */
    @GET("/api/book/info/get")
    fun getClassDetail(@Query("bookId") id:String):Observable<NormalResponseB<ClassDetailB>>

    //小册所包含的同车圈
    @GET("/api/book/group/list")
    fun getClassCircleList(@Query("bookId") classId:String):Observable<NormalResponseB<ArrayList<ClassDetailB.GroupListBean>>>

    //店家小册列表：删除小册
    @POST("/api/user/book/remove")
    fun deleteBook(@Body data:RequestBody):Observable<NormalResponseB<BaseB>>

    //------------------------分割线-----------------------------------------

    //购买页-基础信息
    @GET("/api/book/base/info/get")
    fun getClassBasicInfo(@Query("bookId") classId:String):Observable<NormalResponseB<BookBasicInfoB>>

    //首次购买查看
    //无活动
    //有活动
    //活动过期
    @GET("/api/book/buy/view/info/get")
    fun getClassBuyInfo(
            @Query("bookId") classId:String,
            @Query("assistId") smallId:Int?):Observable<NormalResponseB<ClassBuyInfoB>>

    //请求分享内容
    @GET("/api/book/gain/assist/info/get")
    fun getShareActivityDetail(@Query("assistId") smallId:Int):Observable<NormalResponseB<ClassShareActivityDetailB>>

    //拉小册免费助力
    @POST("/api/book/gain/assist/launch/free")
    fun shareToFree(@Body data:RequestBody):Observable<NormalResponseB<ClassShareActivityB>>

    //拉小册砍价
    @POST("/api/book/gain/assist/launch/discount")
    fun shareToDiscount(@Body data:RequestBody):Observable<NormalResponseB<ClassShareActivityB>>



    //------------------------分割线-----------------------------------------
    //我的-书架-列表数据
    @GET("/api/user/book/list")
    fun getBookRackList(
            @Query("index") index: Int,
            @Query("pageSize") size: Int):Observable<NormalResponseB<PageB<BookRackItemB>>>

    //阅读完成后触发
    @POST("/api/user/book/read/finish")
    fun readFinish(@Body data:RequestBody):Observable<NormalResponseB<BaseB>>

   //下载书籍
    @Headers("apiVersion:2")
    @POST("/api/book/get")
    fun getBookDownloadDetail(@Body data:RequestBody):Observable<NormalResponseB<BookDownloadB>>

    //书籍置顶
    @POST("/api/user/book/top")
    fun topBook(@Body data:RequestBody):Observable<NormalResponseB<BaseB>>

    //点赞书籍评论
    @POST("/api/book/comment/like")
    fun likeBookCom(@Body data:RequestBody):Observable<NormalResponseB<BaseB>>

    //提问书籍
    @POST("/api/book/comment/add")
    fun publishBookCom(@Body data:RequestBody):Observable<NormalResponseB<BaseB>>

    //小册评论列表
    @GET("/api/book/comment/list")
    fun getBookEvaluateList(
            @Query("index") index: Int,
            @Query("pageSize") size: Int,
            @Query("bookId")id:String
    ):Observable<NormalResponseB<PageB<BookEvaluateB>>>

}
