/*
 * Maps circle operations onto Retrofit HTTP calls, covering membership, plates, posts, search,
 * permission toggles, gift cards, renewals and join audits. GET methods carry their inputs as
 * query parameters. POST methods take a body the caller has already built, usually a raw
 * RequestBody sent unchanged. Every method returns an RxJava Observable of a NormalResponseB
 * around its payload type, so callers subscribe and then unwrap the payload. Several paths back
 * more than one method, differing only in which query parameters they send, and a few methods add
 * fixed headers to their own request only.
 */
package com.pelvovel.repository.repository.remote

import com.pelvovel.repository.bean.ApplyTrailInfoB
import com.pelvovel.repository.bean.AskB
import com.pelvovel.repository.bean.CheckKickOutB
import com.pelvovel.repository.bean.CircleMemberB
import com.pelvovel.repository.bean.FeeTipsB
import com.pelvovel.repository.bean.InviteTimesB
import com.pelvovel.repository.bean.MenuManageB
import com.pelvovel.repository.bean.Order4PayB
import com.pelvovel.repository.bean.SearchInCircleB
import com.pelvovel.repository.bean.base.NormalResponseB
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.circle.AuditDetailB
import com.pelvovel.repository.bean.circle.CashAskPriceB
import com.pelvovel.repository.bean.circle.ChatInfoB
import com.pelvovel.repository.bean.circle.CircleAuditListB
import com.pelvovel.repository.bean.circle.CircleCreateValidateB
import com.pelvovel.repository.bean.circle.CircleInCheckB
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.circle.CircleListResultB
import com.pelvovel.repository.bean.circle.CircleMemberListB
import com.pelvovel.repository.bean.circle.CircleNewestNoticeB
import com.pelvovel.repository.bean.circle.CircleNoticeListB
import com.pelvovel.repository.bean.circle.CircleNotificationB
import com.pelvovel.repository.bean.circle.CircleOpenB
import com.pelvovel.repository.bean.circle.CircleSearchItemB
import com.pelvovel.repository.bean.circle.CircleStatisticsB
import com.pelvovel.repository.bean.circle.CircleWarningB
import com.pelvovel.repository.bean.circle.ContentProtectDataB
import com.pelvovel.repository.bean.circle.GiftCardNoticeB
import com.pelvovel.repository.bean.circle.GiftCardOrderB
import com.pelvovel.repository.bean.circle.GiftCardOrderDetailB
import com.pelvovel.repository.bean.circle.GiftCardShopB
import com.pelvovel.repository.bean.circle.HomeMomentsB
import com.pelvovel.repository.bean.circle.IsRemoveB
import com.pelvovel.repository.bean.circle.JoinCircleInfoB
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.repository.bean.circle.PlateSettingB
import com.pelvovel.repository.bean.circle.RenewInfoB
import com.pelvovel.repository.bean.circle.WaitAuditCircleItemB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.bean.request.EditCircleHighLightB
import com.pelvovel.repository.bean.request.MenuManageRequestB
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
 * Retrofit generates the implementation from these annotations, so the interface keeps no state
 * between calls. With the usual RxJava call adapter, no request goes out until the returned
 * Observable is subscribed.
 */
interface RemoteCircleRepository {

    /**
     * No parameters, so the request URL is identical on every call.
     */
    @GET("/api/user/group/list/get")//获取我的群聊
    fun getCircleList(): Observable<NormalResponseB<CircleListResultB>>

    /**
     * The circle id is an Int here but a String in checkIsInCircle, so callers holding one form
     * must convert it for the other.
     */
    @GET("/api/group/info/get")//获取群聊详情
    fun getCircleInfo(@Query("gid") gid: Int): Observable<NormalResponseB<CircleInfoB>>

    /**
     * Returns the same Order4PayB payload as getOrder4Renew and buyGiftCard, so join, renewal and
     * gift-card purchases can hand their result to one payment path.
     */
    @POST("/api/group/join")//加入群聊
    fun joinCircle(@Body body: RequestBody): Observable<NormalResponseB<Order4PayB>>

    /**
     * Shares its path with the next overload; this one sends only gid, for example gid=7 becomes
     * ?gid=7.
     */
    @GET("/api/jump/check")//判断是否是群聊成员
    fun checkIsInCircle(@Query("gid") gid: String): Observable<NormalResponseB<CircleInCheckB>>

    /**
     * Kotlin picks this overload by the extra argument; checkIsInCircle("7", "3") requests
     * ?gid=7&cid=3 on the same endpoint.
     */
    @GET("/api/jump/check")//判断是否是群聊成员
    fun checkIsInCircle(@Query("gid") gid: String, @Query("cid") cid: String): Observable<NormalResponseB<CircleInCheckB>>

    @GET("/api/group/warn/get")//获取群联预警显示数据
    fun getCircleWarning(@Query("gid") gid: Int): Observable<NormalResponseB<CircleWarningB>>

    /**
     * Paged with index and pageSize, and the server's page comes back inside PageB; the starting
     * value of index is decided by the callers.
     */
    @GET("/api/apply/group/list")//获取待审核列表数据
    fun getWaitAuditCircleList(@Query("index") index: Int, @Query("pageSize") pageSize: Int): Observable<NormalResponseB<PageB<WaitAuditCircleItemB>>>

    @GET("/api/user/reply/question/list")//获取圈外层评论列表
    @Headers("api-version2:ignore")
    fun getReplyPostList(@Query("gid") gid: Int, @Query("uid") uid: Int, @Query("index") index: Int, @Query("pageSize") pageSize: Int): Observable<NormalResponseB<PageB<PostItemB>>>

    /**
     * Shares its name with the one-argument getPostList further down, which hits a different path
     * with a different header. Because isGood is nullable, passing null leaves the isGood
     * parameter out of the URL entirely, while every other argument here is always sent, including
     * lastTime as a Long.
     */
    @Headers("apiVersion:8")
    @GET("/api/content/list/get")//获取圈内层主题列表
    fun getPostList(@Query("gid") gid: Int, @Query("plateId") plateId: Int, @Query("index") index: Int, @Query("pageSize") pageSize: Int, @Query("count") count: Int, @Query("type") type: Int,@Query("lastTime") lastTime: Long,@Query("isGood") isGood: Int?): Observable<NormalResponseB<PageB<PostItemB>>>

    @GET("/api/group/notice/list")//获取公告列表
    fun getCircleNoticeList(@Query("gid") gid: Int): Observable<NormalResponseB<CircleNoticeListB>>

    /**
     * Carries its own fixed apiVersion header. isRecharge is sent as a plain Int flag, and its
     * meaning is set by the callers.
     */
    @GET("/api/pay/notice/get")//获取提醒费用的公告列表
    @Headers("apiVersion:10")
    fun getFeeTips(@Query("gid") gid: Int, @Query("isRecharge") isRecharge: Int): Observable<NormalResponseB<FeeTipsB>>

    /**
     * The body is posted unchanged, so the caller must supply both the fields and the content type
     * the server expects.
     */
    @POST("/api/group/guest/switch")//开放群聊开关
    fun modifyGuest(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * Posts to the same path as block further down; the two methods send identical requests when
     * given the same body.
     */
    @POST("/api/group/black/switch")//开放群聊屏蔽开关
    fun modifyBlock(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * A null role omits the role parameter, so the request carries only gid, index and pageSize,
     * for example ?gid=5&index=1&pageSize=20.
     */
    @GET("/api/group/user/list/get")//获取联盟列表
    fun getMemberList(@Query("gid") gid: Int, @Query("index") index: Int, @Query("pageSize") pageSize: Int, @Query("role") role: Int?): Observable<NormalResponseB<CircleMemberListB>>

    /**
     * Same paging parameters and the same CircleMemberListB payload as getMemberList, so one list
     * adapter can display either result.
     */
    @GET("/api/group/user/noRenewals/list")//未续约列表
    fun getUnrenewalMemberList(@Query("gid") gid: Int, @Query("index") index: Int, @Query("pageSize") pageSize: Int): Observable<NormalResponseB<CircleMemberListB>>

    /**
     * Unlike most list calls, this returns a bare ArrayList with no PageB, so there is no paging
     * to drive.
     */
    @GET("/api/usermsg/group/cnt")//获取群的未读消息
    fun getCircleMessage(): Observable<NormalResponseB<ArrayList<CircleNotificationB>>>

    @POST("/api/usermsg/group/read")//一键已读
    fun readAllNotification(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    @POST("/api/group/user/name/modify")//修改名称和描述
    fun modifyNameInCircle(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    @POST("/api/group/user/remark/modify")//备注
    fun modifyRemark(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * Has no leading slash, so Retrofit resolves it against the base URL's path rather than the
     * host root, unlike the paths written with one.
     */
    @POST("api/group/guest/invite/cnt")
    fun getInviteTimes(@Body body: RequestBody): Observable<NormalResponseB<InviteTimesB>>

    @POST("/api/group/user/visitingcard/modify")
    fun modifyUserInfoInCircle(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * The payload is a plain String rather than a bean, so any structure inside it must be parsed
     * by the caller.
     */
    @POST("api/group/invite")
    fun inviteGuest(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/group/manager/switch")//设置管理
    fun modifyMgt(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * Same endpoint as modifyBlock; the body's fields, not the method chosen, decide what the
     * server changes.
     */
    @POST("/api/group/black/switch")//设置屏蔽
    fun block(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    @POST("/api/group/join/verify/modify")
    fun openEnterCircleAudit(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/group/join/forbidden/modify")
    fun forbiddenNewJoin(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/group/can/search/modify")
    fun modifyCanSearch(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * Retrofit URL-encodes the search text, so spaces or non-ASCII characters need no escaping by
     * the caller.
     */
    @GET("/api/group/user/search")//查找更多名称
    fun searchMoreMember(@Query("gid") gid: Int, @Query("search") search: String, @Query("index") index: Int, @Query("pageSize") pageSize: Int): Observable<NormalResponseB<PageB<SearchInCircleB.MemeberListBean>>>

    /**
     * Shares its path with searchPostByFile; this one sends a search text, and the other sends
     * attach in its place.
     */
    @GET("/api/group/content/search")//查找更多主题
    fun searchMoreContent(@Query("gid") gid: Int, @Query("search") search: String, @Query("index") index: Int, @Query("pageSize") pageSize: Int): Observable<NormalResponseB<PageB<SearchInCircleB.ContentListBean>>>

    /**
     * Sends attach instead of search on the content-search path, so the filter comes from that
     * number alone.
     */
    @GET("/api/group/content/search")//查找群聊内的文件
    fun searchPostByFile(@Query("gid") gid: Int, @Query("attach") attach: Int, @Query("index") index: Int, @Query("pageSize") pageSize: Int): Observable<NormalResponseB<PageB<SearchInCircleB.ContentListBean>>>

    /**
     * A null search is dropped from the query, so the request then carries only gid and paging.
     */
    @GET("/api/member/view/user/search")//查询群内联盟
    fun search(@Query("gid") gid: Int, @Query("search") search: String?, @Query("index") index: Int, @Query("pageSize") pageSize: Int): Observable<NormalResponseB<PageB<CircleMemberB>>>

    @POST("/api/user/group/sort/modify")//群聊排序
    fun updateCircleSort(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/content/plate/name/modify")
    fun changePlateName(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/content/plate/sort/modify")
    fun updatePlateSort(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/content/plate/show/modify")
    fun changePlateVisible(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/content/plate/add")
    fun addPlate(@Body body: RequestBody): Observable<NormalResponseB<String>>

    /**
     * Sends the same fixed apiVersion header value as saveCircle, and the result is a bare list of
     * PlateB.
     */
    @GET("/api/content/save/choice/plate/list")//获取可用板块
    @Headers("apiVersion:6")
    fun getCanSelectPlate(@Query("gid") gid: Int): Observable<NormalResponseB<ArrayList<PlateB>>>

    /**
     * latestTime goes out as a String exactly as the caller formats it; no conversion happens
     * here.
     */
    @GET("/api/group/notice/latest/get")//获取最新公告
    fun getCircleNewestNotice(@Query("gid") gid: Int, @Query("latestTime") latestTime: String): Observable<NormalResponseB<CircleNewestNoticeB>>

    @GET("/api/group/stat/info/get")//群统计信息
    fun getCircleStatistics(@Query("gid") gid: Int): Observable<NormalResponseB<CircleStatisticsB>>

    @GET("/api/my/question/amount/get")//获取一般类型问询价格
    fun getMyCircleCashAskPrice(@Query("gid") gid: Int): Observable<NormalResponseB<CashAskPriceB>>

    @POST("/api/question/amount/modify")//修改一般类型问询价格
    fun changeMyCircleCashAskPrice(@Body body: RequestBody): Observable<NormalResponseB<String>>

    /**
     * Overloaded with the next method on the same path. This one takes a non-null Int isApp and
     * always sends it.
     */
    @GET("/api/renew/page/info/get")
    fun getRenewInfo(@Query("gid") gid: Int, @Query("isApp") isApp: Int): Observable<NormalResponseB<RenewInfoB>>

    /**
     * Because isApp is a non-null Int, getRenewInfo(12, null) resolves to this overload and
     * requests ?gid=12 with couponNo omitted, while a real coupon string adds couponNo.
     */
    @GET("/api/renew/page/info/get")
    fun getRenewInfo(@Query("gid") gid: Int, @Query("couponNo") couponNo: String?): Observable<NormalResponseB<RenewInfoB>>

    /**
     * The body is posted as given, and the order comes back as Order4PayB for the payment step.
     */
    @POST("/api/group/recharge")
    fun getOrder4Renew(@Body body: RequestBody): Observable<NormalResponseB<Order4PayB>>

    @POST("/api/group/user/ispermanent/modify")
    fun modifyPermanent(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    @POST("/api/group/owner/switch")
    fun modifyUnionHost(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    @POST("/api/group/quit")
    fun exitCircle(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * Returns a String payload, while exitCircle on the neighbouring quit path returns BaseB, so
     * callers handle the two results differently.
     */
    @POST("/api/group/force/quit")
    fun kickOut(@Body body: RequestBody): Observable<NormalResponseB<String>>

    /**
     * Takes a typed MenuManageRequestB instead of a RequestBody, so Retrofit's registered
     * converter serializes it; getMenuManage reads the matching MenuManageB.
     */
    @POST("/api/content/plate/mgr/save")
    fun saveMenuManage(@Body body: MenuManageRequestB): Observable<NormalResponseB<BaseB>>

    /**
     * Both id and forcer are non-null Ints and are always sent.
     */
    @GET("/api/group/force/quit/view")
    fun checkKickOut(@Query("id") id: Int, @Query("forcer") forcer: Int): Observable<NormalResponseB<CheckKickOutB>>

    @POST("/api/group/fee/modift")
    fun modifyFees(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/group/expired/member/read/limit/switch")
    fun setExpireLookForward(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/group/new/member/read/limit/switch")
    fun settingNewMemberLimit(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/content/can/perview/modify")
    fun setPostCanPreview(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/group/watermark/status/modify")
    fun setOpenWatermark(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/group/gift/card/refund")
    fun giftCardRefund(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/group/gift/card/fee/modify")
    fun modifyGiftCardFees(@Body body: RequestBody): Observable<NormalResponseB<String>>

    /**
     * No inputs; the payload is a CircleCreateValidateB describing whether creation is allowed.
     */
    @GET("/api/group/create/validate")
    fun validateCreatePermission(): Observable<NormalResponseB<CircleCreateValidateB>>

    /**
     * 获取商城列表
     */
    @GET("/api/group/gift/card/buy/list")
    fun getGiftCardShopList(@Query("index") index: Int, @Query("pageSize") pageSize: Int): Observable<NormalResponseB<PageB<GiftCardShopB>>>

    /**
     * 获取商城详情
     */
    @GET("/api/group/gift/card/info/get")
    fun getGiftCardData(@Query("gid") gid: Int): Observable<NormalResponseB<GiftCardShopB>>

    /**
     * 获取订单列表
     */
    @GET("/api/group/gift/card/use/list")
    fun getGiftCardOrderList(@Query("index") index: Int, @Query("pageSize") pageSize: Int): Observable<NormalResponseB<PageB<GiftCardOrderB>>>

    /**
     * 获取订单详情
     */
    @GET("/api/group/gift/card/give/view/get")
    fun getGiftCardOrderDetail(@Query("cardNo") cardNo: String): Observable<NormalResponseB<GiftCardOrderDetailB>>

    /**
     * 购买次卡
     */
    @POST("/api/group/gift/card/buy")
    fun buyGiftCard(@Body body: RequestBody): Observable<NormalResponseB<Order4PayB>>

    /**
     * 次卡购买须知
     */
    @GET("/api/group/gift/card/buy/notice")
    fun getGiftCardBuyNotice(): Observable<NormalResponseB<GiftCardNoticeB>>

    /**
     * 申请解锁圈子
     */
    @POST("/api/apply/remove/trial/group")
    fun applyUnlockTrail(@Body body: RequestBody): Observable<NormalResponseB<String>>

    /**
     * Posts a caller-built body and returns only a String payload.
     */
    @POST("/api/apply/disband/group")
    fun applyDeleteCircle(@Body body: RequestBody): Observable<NormalResponseB<String>>

    /**
     * Reads, by gid, the status for the request made through applyUnlockTrail on the same
     * trial-group family of paths.
     */
    @GET("/api/get/remove/trial/group/status")
    fun getApplyTrailInfo(@Query("gid") gid: Int): Observable<NormalResponseB<ApplyTrailInfoB>>

    /**
     * Posts to a user-level path rather than a group one, and returns only a String.
     */
    @POST("/api/users/realname")
    fun realNameAuth(@Body body: RequestBody): Observable<NormalResponseB<String>>

    /**
     * A null couponNo omits that parameter, the same way as in the second getRenewInfo overload,
     * and a fixed header is added.
     */
    @GET("/api/join/page/group/info/get")
    @Headers("api-version2:ignore")
    fun getJoinCircleDetail(@Query("gid") gid: Int, @Query("couponNo") couponNo: String?): Observable<NormalResponseB<JoinCircleInfoB>>

    /**
     * This single-argument getPostList uses a different path and header from the eight-argument
     * one; Kotlin chooses between them by argument count.
     */
    @GET("/api/groupinfo/content/list")
    @Headers("api-version3:ignore")
    fun getPostList(@Query("gid") gid: Int): Observable<NormalResponseB<PageB<PostItemB>>>

    /**
     * Fetches one post by both gid and cid, returning a single PostItemB rather than a page.
     */
    @GET("/api/content/one/get")//根据cid获取详情
    @Headers("api-version5:ignore")
    fun getPostItem(@Query("gid") gid: Int, @Query("cid") cid: Int): Observable<NormalResponseB<PostItemB>>

    /**
     * type is nullable, so passing null searches without a type filter because the parameter is
     * not sent.
     */
    @GET("/api/group/content/search/v2")//内容搜索v2
    fun searchInnerCircle(@Query("gid") gid: Int, @Query("search") search: String, @Query("index") index: Int, @Query("pageSize") pageSize: Int, @Query("type") type: Int?): Observable<NormalResponseB<PageB<PostItemB>>>

    /**
     * Returns a combined SearchInCircleB with no paging; searchMoreMember and searchMoreContent
     * return its member and content element types page by page.
     */
    @GET("/api/content/user/search")
    @Headers("api-version3:ignore")
    fun searchInCircle(@Query("gid") gid: Int, @Query("search") search: String): Observable<NormalResponseB<SearchInCircleB>>

    /**
     * Unlike getPostList, isGood here is a non-null Int and is always sent. The time bounds go out
     * as caller-formatted strings.
     */
    @GET("/api/search/by/date")
    @Headers("api-version3:ignore")
    fun searchInCircleByTime(@Query("gid") gid: Int, @Query("startTime") startTime: String, @Query("endTime") endTime: String, @Query("only") only: Int, @Query("isGood") isGood: Int, @Query("index") index: Int, @Query("pageSize") pageSize: Int): Observable<NormalResponseB<PageB<PostItemB>>>

    /**
     * Returns every plate of the circle as a bare list, without paging.
     */
    @GET("/api/content/plate/get")
    fun getPlate(@Query("gid") gid: Int): Observable<NormalResponseB<ArrayList<PlateB>>>

    @POST("/api/content/collect")
    fun collect(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * Needs the post's cid as well as gid, so the returned plate list can differ per post.
     */
    @GET("/api/content/move/plate/get")
    fun getPlateMove(@Query("gid") gid: Int, @Query("cid") cid: Int): Observable<NormalResponseB<ArrayList<PlateB>>>

    @POST("/api/content/del")
    fun delete(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * The result is an IsRemoveB, not BaseB, so the caller gets data back describing the move's
     * outcome.
     */
    @POST("/api/content/move")
    fun movePost(@Body body: RequestBody): Observable<NormalResponseB<IsRemoveB>>

    @POST("/api/content/isgood/modify")
    fun setSelection(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    @POST("/api/content/istop/modify")
    fun setTop(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    @POST("/api/content/comment/del")
    fun deleteComment(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * Carries a fixed apiVersion header; the returned String payload is all the caller receives
     * after saving.
     */
    @Headers("apiVersion:6")
    @POST("/api/group/save")
    fun saveCircle(@Body body: RequestBody): Observable<NormalResponseB<String>>

    /**
     * One endpoint serves both liking and unliking, and the body decides which.
     */
    @POST("/api/content/like")
    fun likeOrNot(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    @POST("/api/group/user/publicQuestion/modify")
    fun banPublicAsk(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/group/user/privateQuestion/modify")
    fun banPrivateAsk(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/group/user/isReceiveQuestion/modify")
    fun allowFreeAsk(@Body body: RequestBody): Observable<NormalResponseB<String>>

    /**
     * Returns PlateSettingB entries rather than PlateB, so these results cannot share an adapter
     * with getPlate.
     */
    @GET("/api/content/plate/custom/list")
    fun getCustomPlateList(@Query("gid") gid: Int): Observable<NormalResponseB<ArrayList<PlateSettingB>>>

    @GET("/api/content/plate/mgr/get")
    fun getMenuManage(@Query("gid") gid: Int): Observable<NormalResponseB<MenuManageB>>

    /**
     * Posts a caller-built body identifying the plate and returns only a String payload.
     */
    @POST("/api/content/plate/del")
    fun deletePlate(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/content/readnum/display/modify")
    fun setEditHideReadCnt(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/update/report/time/status/modify")
    fun setEditRepost(@Body body: RequestBody): Observable<NormalResponseB<String>>

    /**
     * Returns the protection settings that setBanCopyContent and setBanDownloadInWeb change.
     */
    @GET("/api/group/protect/info/get")
    fun getCircleContentProtectData(@Query("gid") gid: Int): Observable<NormalResponseB<ContentProtectDataB>>

    @POST("/api/group/copy/status/modify")
    fun setBanCopyContent(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/group/file/download/status/modify")
    fun setBanDownloadInWeb(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/group/gift/card/status/modify")
    fun setCanBuyGiftCardInCircle(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/group/displayDailyPrices/modify")
    fun setShowDailyPriceInCircle(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/group/paycheck/modify")
    fun payForRead(@Body body: RequestBody): Observable<NormalResponseB<String>>

    /**
     * A typed EditCircleHighLightB is serialized by the registered converter rather than posted as
     * raw bytes.
     */
    @POST("/api/group/info/img/modify")
    fun editCircleHighLight(@Body body: EditCircleHighLightB): Observable<NormalResponseB<BaseB>>

    /**
     * Has no leading slash, so it resolves relative to the base URL path, like the other relative
     * paths here.
     */
    @POST("api/group/comment/auth/modify")
    fun modifyCommentPermission(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * Same path as modifyCircleInfo; both post a RequestBody and return BaseB, so either one
     * reaches the same server handler.
     */
    @POST("/api/group/info/modify")
    fun editCircle(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * Also a relative path without a leading slash, resolved against the base URL path.
     */
    @POST("api/group/report/auth/modify")
    fun modifyPermission(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    @POST("/api/member/can/view/modify")
    fun modifyOpenCrew(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * Returns CircleOpenB for the circle given by gid.
     */
    @GET("/api/openness/info")
    fun getOpenInfo(@Query("gid") gid: Int): Observable<NormalResponseB<CircleOpenB>>

    @POST("/api/group/im/status/modify")
    fun setCanChatInCircle(@Body body: RequestBody): Observable<NormalResponseB<String>>

    /**
     * Uses POST although it returns data, so its inputs travel in the body rather than the query
     * string.
     */
    @POST("/api/im/user/create")
    fun getChatInfo(@Body body: RequestBody): Observable<NormalResponseB<ChatInfoB>>

    /**
     * Pages by index and pageSize but returns HomeMomentsB instead of PageB, so paging details
     * come from that bean.
     */
    @GET("/api/dynamic/content/list")
    fun getHomeMoments(@Query("index") index: Int, @Query("pageSize") pageSize: Int): Observable<NormalResponseB<HomeMomentsB>>

    @POST("/api/group/renew/type/modify")
    fun changeRenewalType(@Body body: RequestBody): Observable<NormalResponseB<String>>

    /**
     * The gid-only overload hits a different path from the paged overload below, although both
     * return PageB of AskB.
     */
    @GET("/api/question/user/list/get")
    fun getAskList(@Query("gid") gid: Int): Observable<NormalResponseB<PageB<AskB>>>

    /**
     * Kotlin picks this overload when index and pageSize are supplied, and it hits its own paged
     * path.
     */
    @GET("/api/question/user/page")
    fun getAskList(@Query("gid") gid: Int, @Query("index") index: Int, @Query("pageSize") pageSize: Int): Observable<NormalResponseB<PageB<AskB>>>

    /**
     * All three ids are non-null Ints and are always sent.
     */
    @GET("/api/group/join/apply/detail")//入群申请详情
    fun getAuditDetail(@Query("applyId") applyId: Int, @Query("forcer") forcer: Int, @Query("gid") gid: Int): Observable<NormalResponseB<AuditDetailB>>

    /**
     * Sends no gid, so the request covers join applications beyond a single circle.
     */
    @GET("/api/group/join/apply/list")//入群申请列表
    fun getAuditList(@Query("index") index: Int, @Query("pageSize") pageSize: Int): Observable<NormalResponseB<PageB<CircleAuditListB>>>

    /**
     * Same path as the overload above, with gid added, for example ?gid=4&index=1&pageSize=20
     * narrows the list to circle 4.
     */
    @GET("/api/group/join/apply/list")//入群申请列表
    fun getAuditList(@Query("gid") gid: Int, @Query("index") index: Int, @Query("pageSize") pageSize: Int): Observable<NormalResponseB<PageB<CircleAuditListB>>>

    /**
     * Shares its path with editCircle, so either method reaches the same handler.
     */
    @POST("/api/group/info/modify")
    fun modifyCircleInfo(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * The decision travels in the body, and only a String payload comes back.
     */
    @POST("/api/group/join/apply/verify")//处理入群申请
    fun processingAudit(@Body body: RequestBody): Observable<NormalResponseB<String>>

    /**
     * Searches across circles, so no gid is sent, only the search text and paging.
     */
    @GET("/api/group/search")//搜索群聊
    fun searchCircle(@Query("search") search: String, @Query("index") index: Int, @Query("pageSize") pageSize: Int): Observable<NormalResponseB<PageB<CircleSearchItemB>>>

    /**
     * Posts a caller-built body and returns a String payload, like the other status toggles here.
     */
    @POST("/api/group/content/share/status/modify")
    fun setCanSharePost(@Body body: RequestBody): Observable<NormalResponseB<String>>
}
