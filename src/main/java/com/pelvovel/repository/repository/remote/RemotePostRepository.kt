/*
 * Declares Retrofit calls for posts inside circles: comment lists, likes, deletion, details,
 * sharing, publishing and editing, answers, in-circle search, rewards, shop orders, moderation
 * switches, message counts and favourites. Wherever these parameters appear, the cid query carries
 * the post id and the gid query carries the circle id. The Kotlin parameter order is not the same
 * across methods, so positional calls must follow each signature. Edits follow a load-then-save
 * pattern: getOriginReplyData before editAnswer, and getOriginPostDetail before editPost or
 * editArticle.
 */
package com.pelvovel.repository.repository.remote

import com.pelvovel.repository.bean.CircleInnerSearchFileB
import com.pelvovel.repository.bean.Order4PayB
import com.pelvovel.repository.bean.SearchInCircleB
import com.pelvovel.repository.bean.base.NormalResponseB
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.circle.CashAskPriceB
import com.pelvovel.repository.bean.me.PublishItemB
import com.pelvovel.repository.bean.message.MessageCnt
import com.pelvovel.repository.bean.message.MsgCommentB
import com.pelvovel.repository.bean.post.ArticleRewardItemB
import com.pelvovel.repository.bean.post.CommentItemB
import com.pelvovel.repository.bean.post.EditPostOringinB
import com.pelvovel.repository.bean.post.OrderDetailB
import com.pelvovel.repository.bean.post.OriginReplyDataB
import com.pelvovel.repository.bean.post.Post2ShareB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.bean.post.PostShareColorB
import com.pelvovel.repository.bean.post.PublishListOthersHeaderB
import com.pelvovel.repository.bean.post.RandomRewardPriceB
import com.pelvovel.universalib.standard.BaseB

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit builds the implementation. Kotlin resolves the two getPublishList overloads by their
 * parameter count.
 */
interface RemotePostRepository {

    /**
     * All six parameters are non-null Ints, so each one is always present in the URL. For example,
     * postId=7, circleId=2, index=1, pageSize=20, sortType=0 and comId=0 produce
     * cid=7&gid=2&index=1&pageSize=20&sortType=0&comId=0.
     */
    @GET("/api/content/detail/comment/list")
    @Headers("apiVersion:6")
    fun getCommentList(
        @Query("cid") postId: Int,
        @Query("gid") circleId: Int,
        @Query("index") index: Int,
        @Query("pageSize") pageSize: Int,
        @Query("sortType") sortType: Int,
        @Query("comId") comId: Int):
            Observable<NormalResponseB<PageB<CommentItemB>>>

    /**
     * The path does not say whether this likes or unlikes; that is decided by the caller's body.
     * likeOrNot does the same for posts.
     */
    @POST("/api/content/comment/like/modify")
    fun likeOrNotComment(@Body data: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * The comment to delete is identified only through the body.
     */
    @POST("/api/content/comment/del")
    fun deleteComment(@Body data: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * Whether the post is liked or unliked is decided by the caller's body.
     */
    @POST("/api/content/like")
    fun likeOrNot(@Body data: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * Deletes a post, with the post identified only by the caller's body.
     */
    @POST("/api/content/del")
    fun delete(@Body data: RequestBody): Observable<NormalResponseB<BaseB>>

    //获取文章详情数据
    @GET("/api/content/detail/get")
    @Headers("apiVersion:8")
    fun getPostDetail(
        @Query("cid") cid: Int,
        @Query("gid") circleId: Int):
            Observable<NormalResponseB<PostItemB>>

    /**
     * Takes gid before cid, which is the opposite order to getPostDetail, so positional arguments
     * must be swapped between the two calls.
     */
    @Headers("apiVersion:6")
    @GET("/api/content/share")
    fun getPostDetail2Share(
        @Query("gid") circleId: Int,
        @Query("cid") cid: Int):
            Observable<NormalResponseB<Post2ShareB>>

    /**
     * key selects which colour set is returned as PostShareColorB.
     */
    @GET("/api/mould/color/get")
    fun getPostShareColorList(@Query("key") key: String): Observable<NormalResponseB<PostShareColorB>>

    /**
     * Sends the header api-version2:ignore. When gid is null, Retrofit drops it from the query.
     * The Kotlin parameter isFirendCircle is sent as forcer.
     */
    @Headers("api-version2:ignore")
    @GET("/api/homepage/content/list")
    fun getPublishList(
        @Query("index") index: Int,
        @Query("pageSize") pageSize: Int,
        @Query("type") type: Int,
        @Query("gid") gid: Int?,
        @Query("forcer") isFirendCircle: Int):
            Observable<NormalResponseB<PageB<PostItemB>>>

    /**
     * This overload has three parameters, its own path, and parses PublishItemB instead of
     * PostItemB. A null gid is left out of the URL.
     */
    @Headers("api-version5:ignore")
    @GET("/api/user/report/content/list/get")
    fun getPublishList(
        @Query("index") index: Int,
        @Query("pageSize") pageSize: Int,
        @Query("gid") gid: Int?):
            Observable<NormalResponseB<PageB<PublishItemB>>>

    // 我的内容列表
    @GET("/api/my/content/list")
    fun getMyPublishList(
        @Query("index") index: Int,
        @Query("pageSize") pageSize: Int,
        @Query("type") degree: Int?):
            Observable<NormalResponseB<PageB<PostItemB>>>

    /**
     * Looks up one comment by its circle, post and comment id.
     */
    @GET("/api/content/comment/answer/detail")
    fun getReplyDetail(
        @Query("gid") circleId: Int,
        @Query("cid") postId: Int,
        @Query("comId") commentId: Int): Observable<NormalResponseB<CommentItemB>>

    /**
     * The data is parsed as a plain String rather than a bean.
     */
    @POST("/api/content/comment/save")
    @Headers("apiVersion:6")
    fun comment(@Body data: RequestBody): Observable<NormalResponseB<String>>

    /**
     * Sends apiVersion:6, the same version as comment, and reads back only a BaseB status.
     */
    @POST("/api/question/reply")
    @Headers("apiVersion:6")
    fun answer(@Body data: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * Loads an existing answer by post id so that it can be edited and sent back through
     * editAnswer.
     */
    @GET("/api/question/reply/modify/info/get")
    fun getOriginReplyData(@Query("cid") cid: Int): Observable<NormalResponseB<OriginReplyDataB>>

    /**
     * Saves the edited answer; its content is supplied as the caller's body.
     */
    @POST("/api/question/reply/modify")
    fun editAnswer(@Body data: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * Retrofit URL-encodes search. A null gid is left out, so gid=null with search "a b" sends
     * search=a%20b and no gid parameter.
     */
    @GET("/api/group/file/search")
    fun searchCircleFile(@Query("index") index: Int, @Query("pageSize") pageSize: Int, @Query("gid") gid: Int?, @Query("search") search: String): Observable<NormalResponseB<PageB<CircleInnerSearchFileB>>>

    /**
     * Same pattern as searchCircleFile, with an extra type filter, and the results are parsed as
     * ContentListBean.
     */
    @GET("/api/group/content/search")
    fun searchCirclePost(@Query("index") index: Int, @Query("pageSize") pageSize: Int, @Query("type") type: Int, @Query("gid") gid: Int?, @Query("search") search: String): Observable<NormalResponseB<PageB<SearchInCircleB.ContentListBean>>>

    //post
    @POST("/api/content/collect")
    fun collect(@Body data: RequestBody): Observable<NormalResponseB<BaseB>>

    //我的页 评论请求列表
    @GET("/api/usermsg/comment/list")
    fun getCommentMessageList(
        @Query("index") index: Int,
        @Query("pageSize") pageSize: Int):
            Observable<NormalResponseB<PageB<MsgCommentB>>>

    /**
     * The comment messages to mark are described by the caller's body.
     */
    @POST("/api/usermsg/comment/read/all")
    fun readAllCommentMsg(@Body data: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * The post whose read count is recorded is named in the body.
     */
    @POST("/api/content/read/count/in/group")
    fun readPostDetailCount(@Body data: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * Shares its path and apiVersion:6 with publish. Only the parsing differs: this one expects an
     * Order4PayB, so the caller picks the method by the reply it expects.
     */
    @POST("/api/content/save")
    @Headers("apiVersion:6")
    fun publish4Pay(@Body data: RequestBody): Observable<NormalResponseB<Order4PayB>>

    /**
     * Same request as publish4Pay, but the data is parsed as a plain String.
     */
    @POST("/api/content/save")
    @Headers("apiVersion:6")
    fun publish(@Body data: RequestBody): Observable<NormalResponseB<String>>

    /**
     * The path starts with /shop rather than /api. cancelOrder uses the same prefix.
     */
    @POST("/shop/order/init")
    fun buyProduct(@Body data: RequestBody): Observable<NormalResponseB<Order4PayB>>

    /**
     * A null postId is left out, so the cid parameter is not sent.
     */
    @GET("/api/reward/user/list/get")
    fun getRewardList(
        @Query("index") index: Int,
        @Query("pageSize") pageSize: Int,
        @Query("cid") postId: Int?): Observable<NormalResponseB<PageB<ArticleRewardItemB>>>

    /**
     * Takes no arguments and returns a RandomRewardPriceB.
     */
    @GET("/api/reward/amount/get")
    fun randomRewardPrice(): Observable<NormalResponseB<RandomRewardPriceB>>//随机打赏价格&拥有金币

    /**
     * orderId is sent as the id query parameter, and the data is parsed as OrderDetailB.
     */
    @GET("/api/reward/amount/get")
    fun getOrderDetailB(@Query("id") orderId: String): Observable<NormalResponseB<OrderDetailB>>//detail

    /**
     * Cancels a shop order named in the body, and the data comes back as a String.
     */
    @POST("/shop/order/cancel")
    fun cancelOrder(@Body data: RequestBody): Observable<NormalResponseB<String>>

    /**
     * The data is parsed as an Order4PayB, the same bean that buyProduct returns.
     */
    @POST("/api/reward/save")
    fun reward(@Body data: RequestBody): Observable<NormalResponseB<Order4PayB>>

    /**
     * Both values are always sent; the Kotlin parameter isFriend travels as forcer.
     */
    @GET("/api/question/amount/get")
    fun getCircleCashAskPrice(
        @Query("gid") circleId: Int,
        @Query("forcer") isFriend: Int):
            Observable<NormalResponseB<CashAskPriceB>>

    /**
     * The question to ignore is named in the body, and the data comes back as a String.
     */
    @POST("/api/question/ignore")
    fun ignoreAsk(@Body data: RequestBody): Observable<NormalResponseB<String>>

    /**
     * Changes the isgood state of a post, with the target and value both coming from the caller's
     * body.
     */
    @POST("/api/content/isgood/modify")
    fun setSelection(@Body data: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * Changes the istop state of a post, with the target and value coming from the body.
     */
    @POST("/api/content/istop/modify")
    fun setTop(@Body data: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * Changes how top content is displayed; the details come from the caller's body.
     */
    @POST("api/top/content/display/modify")
    fun foldTop(@Body data: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * Switches a circle block on or off as the body describes.
     */
    @POST("/api/group/black/switch")
    fun block(@Body data: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * isMore is an Int flag sent as-is, next to the top-level comment id.
     */
    @GET("/api/content/detail/comment/one/get")
    @Headers("apiVersion:6")
    fun getCommentOne(
        @Query("gid") circleId: Int,
        @Query("cid") postId: Int,
        @Query("comId") topCommentId: Int,
        @Query("isMore") isMore: Int): Observable<NormalResponseB<CommentItemB>>

    /**
     * Sends apiVersion:6 and reads back a String, in the same way as editPost.
     */
    @Headers("apiVersion:6")
    @POST("/api/longtext/modify")
    fun editArticle(@Body data: RequestBody): Observable<NormalResponseB<String>>//修改文章

    /**
     * Sends the edited post as the body and receives a String.
     */
    @Headers("apiVersion:6")
    @POST("/api/content/modify")
    fun editPost(@Body data: RequestBody): Observable<NormalResponseB<String>>//修改帖子

    /**
     * Loads the stored post as EditPostOringinB, giving editPost or editArticle data to start the
     * edit from.
     */
    @GET("/api/content/modify/info/get")
    @Headers("apiVersion:6")
    fun getOriginPostDetail(
        @Query("gid") circleId: Int,
        @Query("cid") postId: Int):
            Observable<NormalResponseB<EditPostOringinB>>//原始帖子

    /**
     * The author's uid and the circle gid are both required, non-null Ints.
     */
    @GET("/api/user/footmark/userinfo/get")
    fun getOtherListHeaderData(
        @Query("gid") circleId: Int,
        @Query("uid") authorId: Int):
            Observable<NormalResponseB<PublishListOthersHeaderB>>//圈内身份&基本信息/他人主页基本信息

    /**
     * Sends apiVersion:6 and returns the message counts as a MessageCnt.
     */
    @GET("/api/usermsg/cnt")
    @Headers("apiVersion:6")
    fun getMessageCnt(): Observable<NormalResponseB<MessageCnt>>//消息计数 已读未读

    /**
     * Pages through collected posts with the same index/pageSize pair used by the other lists.
     */
    @GET("/api/content/my/collect/list")
    fun getCollectList(
        @Query("index") index: Int,
        @Query("pageSize") pageSize: Int):
            Observable<NormalResponseB<PageB<PostItemB>>>//我收藏的帖子
}
