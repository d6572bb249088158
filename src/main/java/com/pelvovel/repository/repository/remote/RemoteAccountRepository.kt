/*
 * Declares the Retrofit endpoints for account, wallet, phone, password and message operations.
 * Each one returns an RxJava Observable of the server's NormalResponseB wrapper around the
 * payload. Retrofit builds the implementation from these annotations: GET methods put their
 * arguments in the query string, and POST methods send a RequestBody that the caller has already
 * built, so its fields and encoding are set outside this interface. Paged lists share the index
 * and pageSize query pair. Some endpoints add fixed headers, and several paths are reached by more
 * than one method with different query sets or result types.
 */
package com.pelvovel.repository.repository.remote

import com.pelvovel.repository.bean.CircleMemberB
import com.pelvovel.repository.bean.DeleteAccountRuleB
import com.pelvovel.repository.bean.MobilePrefixB
import com.pelvovel.repository.bean.Order4PayB
import com.pelvovel.repository.bean.WalletCompanyAccountB
import com.pelvovel.repository.bean.base.NormalResponseB
import com.pelvovel.repository.bean.base.PageB
import com.pelvovel.repository.bean.base.UserB
import com.pelvovel.repository.bean.circle.UserIndexInfoB
import com.pelvovel.repository.bean.me.BindBankcardPhonecodeB
import com.pelvovel.repository.bean.me.FeedBackResultB
import com.pelvovel.repository.bean.me.PushSettingB
import com.pelvovel.repository.bean.me.UserInfoB
import com.pelvovel.repository.bean.me.WalletB
import com.pelvovel.repository.bean.me.WalletBillDetailB
import com.pelvovel.repository.bean.me.WalletBillItemB
import com.pelvovel.repository.bean.me.WithdrawContractB
import com.pelvovel.repository.bean.message.MessageCnt
import com.pelvovel.repository.bean.message.MsgAQB
import com.pelvovel.repository.bean.message.NotificationCenterListB
import com.pelvovel.repository.bean.message.NotificationListB
import com.pelvovel.repository.bean.wallet.IncomeDisbursementStatisticsB
import com.pelvovel.repository.bean.wallet.WalletBillCategoryB
import com.pelvovel.repository.bean.wallet.WithDrawTipsB
import com.pelvovel.universalib.standard.BaseB

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface RemoteAccountRepository {
    @POST("/api/bank/bind")
    fun bindBankcard(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @GET("/api/bank/bind/sms")
    fun getVerifyCode4BindBankcard(@Query("cardNo") cardNo: String, @Query("mobile") mobile: String): Observable<NormalResponseB<BindBankcardPhonecodeB>>

    @GET("/api/bank/untying")
    fun unbindBankcard(): Observable<NormalResponseB<String>>

    @POST("/api/login/password/forget")
    fun setPwd(@Body body: RequestBody): Observable<NormalResponseB<String>>

    // 验证手机接口
    @POST("/api/code/verify")
    fun verify4ForgetPwd(@Body body: RequestBody): Observable<NormalResponseB<String>>

    // 获取验证码接口（忘记密码）
    @POST("/api/sms/forgetpwd")
    fun getVerifyCode4ForgetPwd(@Body body: RequestBody): Observable<NormalResponseB<String>>

    // 新增注册(发送短信)
    @POST("/api/sms/register")
    fun getVerifyCode(@Body body: RequestBody): Observable<NormalResponseB<String>>

    // 绑定手机号
    @POST("/api/users/mobile/bind")
    fun bindPhone(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/user/pwd/modify")
    fun setNewPwd(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/sms/pwd/modify/code/verify")
    fun confirmPhoneCodeBySetPwd(@Body body: RequestBody): Observable<NormalResponseB<String>>

    // 绑定手机号时发送验证码
    @POST("/api/sms/mobile/bind")
    fun sendPhoneCodeByBindPhone(@Body body: RequestBody): Observable<NormalResponseB<String>>

    // 设置（修改）登录密码时发送验证码
    @POST("/api/sms/pwd/modify/send")
    fun sendPhoneCodeBySetPwd(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/user/photo/modify")
    fun modifyAvatar(@Body body: RequestBody): Observable<NormalResponseB<String>>

    /**
     * Unlike the other profile edits, this call's payload type is BaseB rather than String.
     */
    @POST("/api/user/nickname/modify")
    fun modifyNickName(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    @POST("/api/login/password/modify")
    fun modifyPwd(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/mobile/bind")
    fun submitByBindPhone(@Body body: RequestBody): Observable<NormalResponseB<String>>

    /**
     * Returns the same UserInfoB type that LocalAccountRepository.setUserInfo stores, so a result
     * can be cached there directly.
     */
    @GET("/api/user/baseinfo/get")
    fun getUserInfo(): Observable<NormalResponseB<UserInfoB>>

    /**
     * Both gid and forcer are non-null Ints, so both are always sent as query parameters.
     */
    @GET("/api/homepage/userinfo/get")
    fun getUserIndexInfo(@Query("gid") gid: Int, @Query("forcer") forcer: Int): Observable<NormalResponseB<UserIndexInfoB>>

    @GET("/api/user/mobile/get")
    fun getPhoneNumber(): Observable<NormalResponseB<String>>

    @POST("/api/mobile/modify")
    fun checkNewPhoneCode(@Body body: RequestBody): Observable<NormalResponseB<String>>

    /**
     * Sends no body, unlike the next two methods, whose paths continue this one as first/check and
     * second.
     */
    @POST("/api/sms/mobile/modify/first")
    fun sendCurrentPhoneCode(): Observable<NormalResponseB<String>>

    @POST("/api/sms/mobile/modify/first/check")
    fun checkCurrentPhoneCode(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/sms/mobile/modify/second")
    fun sendNewPhoneCode(@Body body: RequestBody): Observable<NormalResponseB<String>>

    /**
     * pageSize大小,index页码
     */
    @GET("/api/content/like/list/get")
    fun getLikeList(@Query("gid") gid: Int, @Query("cid") cid: Int, @Query("index") index: Int, @Query("pageSize") pageSize: Int): Observable<NormalResponseB<PageB<CircleMemberB>>>

    @POST("/api/usermsg/read/all")
    fun readAllNotification(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * Unlike the read-all calls on either side of it, this one sends no body.
     */
    @POST("/api/usermsg/verify/read/all")
    fun readAllAuditMsg(): Observable<NormalResponseB<BaseB>>

    @POST("/api/usermsg/ask/read/all")
    fun readAllQAMsg(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    @POST("/api/groupuser/reward")
    fun rewardUser(@Body body: RequestBody): Observable<NormalResponseB<Order4PayB>>

    /**
     * Retrofit adds the app-edition:1 header to every call of this method, as it does for
     * loginByAccount. Both methods return a UserB that LocalAccountRepository.setUser can store.
     */
    @POST("/api/app/login")
    @Headers("app-edition:1")
    fun login(@Body body: RequestBody): Observable<NormalResponseB<UserB>>

    @GET("/api/user/account/total")
    fun getWalletAccount(): Observable<NormalResponseB<WalletB>>

    /**
     * Sends only paging parameters. The overload below calls the same path with type, purpose and
     * nature filters, and all five parameters must be given there.
     */
    @GET("/api/user/account/stream/list")
    fun getWalletBill(@Query("index") index: Int, @Query("pageSize") pageSize: Int): Observable<NormalResponseB<PageB<WalletBillItemB>>>

    @GET("/api/user/account/stream/list")
    fun getWalletBill(@Query("index") index: Int, @Query("pageSize") pageSize: Int, @Query("type") type: Int,
                      @Query("purpose") purpose: Int, @Query("nature") nature: Int): Observable<NormalResponseB<PageB<WalletBillItemB>>>

    /**
     * Returns a plain list rather than a PageB, so the whole result arrives in one response.
     */
    @GET("/api/user/account/profitsharing/list")
    fun getWalletCompanyAccountData(): Observable<NormalResponseB<ArrayList<WalletCompanyAccountB>>>

    @GET("/api/user/account/stream/detail")
    fun getWalletBillDetail(@Query("sid") sid: Int): Observable<NormalResponseB<WalletBillDetailB>>

    @GET("/api/account/stat/list")
    fun getWalletBillCategoryList(@Query("type") type: Int): Observable<NormalResponseB<ArrayList<WalletBillCategoryB>>>

    @GET("/api/account/stat/get")
    fun getIncomeDisbursementStatistics(): Observable<NormalResponseB<IncomeDisbursementStatisticsB>>

    /**
     * Reads a PushSettingB. The two push setting posts below send changes as bodies and get back
     * only a String.
     */
    @GET("/api/push/status/info/get")
    fun getPushSetting(): Observable<NormalResponseB<PushSettingB>>

    @GET("/api/user/withdraw/view")
    fun getWithDrawPageInfo(): Observable<NormalResponseB<WithDrawTipsB>>

    @GET("/api/yun/presign")
    fun getWithdrawContract(): Observable<NormalResponseB<WithdrawContractB>>

    @POST("/api/user/withdraw/apply")
    fun withdraw(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    @POST("/api/users/realname")
    fun realNameAuth(@Body body: RequestBody): Observable<NormalResponseB<String>>

    /**
     * Takes no arguments and returns the full list in one response, like
     * getWalletCompanyAccountData.
     */
    @GET("/api/mobile/prefix/list")
    fun getMobilePrefix(): Observable<NormalResponseB<ArrayList<MobilePrefixB>>>

    @POST("/api/mobile/login")
    @Headers("app-edition:1")
    fun loginByAccount(@Body body: RequestBody): Observable<NormalResponseB<UserB>>

    @POST("/api/interact/push/setting")
    fun setInteractPush(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @POST("/api/group/new/content/push/setting")
    fun setNewPostPushByCircle(@Body body: RequestBody): Observable<NormalResponseB<String>>

    @GET("/api/usermsg/my/answer/list")
    fun getMyAnswerMsgList(@Query("index") index: Int, @Query("pageSize") pageSize: Int, @Query("status") status: Int): Observable<NormalResponseB<PageB<MsgAQB>>>

    /**
     * Uses the same path as getMyAnswerMsgList with a keyword query added, which Retrofit
     * URL-encodes into the request.
     */
    @GET("/api/usermsg/my/answer/list")
    fun getMyAnswerMsgListByKeyWord(@Query("index") index: Int, @Query("pageSize") pageSize: Int, @Query("status") status: Int,@Query("keyword") keyword:String): Observable<NormalResponseB<PageB<MsgAQB>>>

    @GET("/api/usermsg/my/ask/list")
    fun getMyAskMsgList(@Query("index") index: Int, @Query("pageSize") pageSize: Int, @Query("status") status: Int): Observable<NormalResponseB<PageB<MsgAQB>>>

    @POST("/api/my/answer/unanswered/read/all")
    fun readAllMyAnswerUnanswerMsg(): Observable<NormalResponseB<BaseB>>

    @POST("/api/my/ask/answered/read/all")
    fun readAllMyAskAnswerMsg(): Observable<NormalResponseB<BaseB>>

    /**
     * The api-version2:ignore header is set only on this call among the paged message lists.
     */
    @GET("/api/usermsg/ask/list")
    @Headers("api-version2:ignore")
    fun getCommentMessageList(@Query("index") index: Int, @Query("pageSize") pageSize: Int): Observable<NormalResponseB<PageB<MsgAQB>>>

    /**
     * type is nullable, and Retrofit leaves a null query parameter out of the URL, so passing null
     * sends only index and pageSize.
     */
    @GET("/api/usermsg/list")
    fun getNotificationList(@Query("type") type: Int?, @Query("index") index: Int, @Query("pageSize") pageSize: Int): Observable<NormalResponseB<NotificationListB>>

    @GET("/api/help/group/id/get")
    fun getFeeBackCircle(): Observable<NormalResponseB<FeedBackResultB>>

    @POST("/api/group/join")
    fun joinCircle(@Body body: RequestBody): Observable<NormalResponseB<BaseB>>

    /**
     * Returns the nested UserInfoB.PostCount type rather than a whole UserInfoB.
     */
    @GET("/api/user/content/cnt/get")
    fun getPostCount(): Observable<NormalResponseB<UserInfoB.PostCount>>

    @POST("/api/apply/logout/user")
    fun applyDeleteAccount(): Observable<NormalResponseB<String>>

    /**
     * Uses the same /api/usermsg/list path as getNotificationList but never sends type. It parses
     * the data as a PageB of NotificationCenterListB instead of a NotificationListB.
     */
    @GET("/api/usermsg/list")
    fun getNotificationCenterList(@Query("index") index: Int, @Query("pageSize") pageSize: Int): Observable<NormalResponseB<PageB<NotificationCenterListB>>>

    @GET("/api/notice/logout/detail/get")
    fun getDeleteAccountRule(): Observable<NormalResponseB<DeleteAccountRuleB>>

    /**
     * Adds the apiVersion:6 header. The time parameter is a non-null Long, so it is always sent;
     * for example, 0 goes out as time=0.
     */
    @GET("/api/usermsg/cnt")
    @Headers("apiVersion:6")
    fun getMessageCnt(@Query("time") time:Long): Observable<NormalResponseB<MessageCnt>>
}
