/*
 * Forwards account, wallet, message, push-setting and login requests to a network service and
 * returns the resulting Observable with a shared transformer applied. Every override takes the
 * same path. It calls RetrofitClient.default.create(RemoteAccountRepository::class.java) to build
 * a service for the same interface, calls the same-named method with the arguments unchanged, and
 * passes the result through compose(RxSchedulers.toMain()). The class holds no state, so it
 * enforces no order between related calls, such as sending a code and then checking it. Callers
 * reach it through the lazily built instance in the companion object.
 */
package com.pelvovel.repository.repository.remote.impl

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
import com.pelvovel.repository.net.RetrofitClient
import com.pelvovel.repository.repository.remote.RemoteAccountRepository
import com.pelvovel.universalib.rx.RxSchedulers
import com.pelvovel.universalib.standard.BaseB

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody

// 账户远程相关处理类
class RemoteAccountRepositoryImpl : RemoteAccountRepository {

    /**
     * The request body is built by the caller and forwarded untouched; nothing here reads or
     * checks it, so field names and encoding are fixed where the body is created. The compose step
     * applies the transformer returned by RxSchedulers.toMain() to the service's Observable before
     * it is returned; dropping it would hand callers the service's stream unchanged, unlike every
     * other method here.
     */
    override fun realNameAuth(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .realNameAuth(body).compose(RxSchedulers.toMain())

    /**
     * The String payload inside NormalResponseB is whatever the service returns; nothing is parsed
     * or stored on this side.
     */
    override fun bindPhone(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .bindPhone(body).compose(RxSchedulers.toMain())

    /**
     * A new service object comes from create on this call and on every other call. Nothing is
     * cached in the class, so whatever RetrofitClient.default holds at call time is the one used.
     */
    override fun getVerifyCode(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getVerifyCode(body).compose(RxSchedulers.toMain())

    /**
     * No arguments are passed from here, so the request is defined entirely by the service
     * method's own declaration.
     */
    override fun getPhoneNumber(): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getPhoneNumber().compose(RxSchedulers.toMain())

    /**
     * This is the first of three forgot-password calls, with verify4ForgetPwd and setPwd below.
     * The class keeps no state linking them, so any required order is kept by callers or the
     * server.
     */
    override fun getVerifyCode4ForgetPwd(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getVerifyCode4ForgetPwd(body).compose(RxSchedulers.toMain())

    /**
     * Only forwards the body; it does not record whether verification succeeded, so a later setPwd
     * call is not gated here.
     */
    override fun verify4ForgetPwd(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .verify4ForgetPwd(body).compose(RxSchedulers.toMain())


    /**
     * Same pass-through as the other body-taking calls; the returned String is not inspected.
     */
    override fun setPwd(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .setPwd(body).compose(RxSchedulers.toMain())

    /**
     * This two-argument overload forwards to the two-argument service method, not to the
     * five-argument one with defaults, so no type, purpose or nature filter is sent from here.
     * index and pageSize pass straight through: index 1 with pageSize 20 reaches the service as 1
     * and 20, with no paging arithmetic in this class.
     */
    override fun getWalletBill(
        index: Int,
        pageSize: Int
    ): Observable<NormalResponseB<PageB<WalletBillItemB>>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getWalletBill(index, pageSize).compose(RxSchedulers.toMain())

    /**
     * All five Int arguments are forwarded in the same order. Because they share one type, swapped
     * arguments at a call site are not caught here: passing purpose where type belongs compiles
     * and is sent as given.
     */
    override fun getWalletBill(
        index: Int,
        pageSize: Int,
        type: Int,
        purpose: Int,
        nature: Int
    ): Observable<NormalResponseB<PageB<WalletBillItemB>>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getWalletBill(index, pageSize, type, purpose, nature).compose(RxSchedulers.toMain())

    /**
     * Returns the wallet summary as delivered; no balance is kept or recalculated locally.
     */
    override fun getWalletAccount(): Observable<NormalResponseB<WalletB>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getWalletAccount().compose(RxSchedulers.toMain())

    /**
     * sid is forwarded as is; a zero or negative value is not rejected here.
     */
    override fun getWalletBillDetail(sid: Int): Observable<NormalResponseB<WalletBillDetailB>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getWalletBillDetail(sid).compose(RxSchedulers.toMain())

    /**
     * Returns the tip data for the withdraw page unchanged; nothing from it is stored for the
     * following withdraw call.
     */
    override fun getWithDrawPageInfo(): Observable<NormalResponseB<WithDrawTipsB>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getWithDrawPageInfo().compose(RxSchedulers.toMain())

    /**
     * The caller-built body goes out unchanged. The result carries BaseB rather than a String, so
     * callers read the outcome from that type.
     */
    override fun withdraw(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .withdraw(body).compose(RxSchedulers.toMain())

    /**
     * Takes no arguments and returns FeedBackResultB as the service delivers it.
     */
    override fun getFeeBackCircle(): Observable<NormalResponseB<FeedBackResultB>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getFeeBackCircle().compose(RxSchedulers.toMain())

    /**
     * The avatar body, whatever content it wraps, is built by the caller; this method neither
     * builds nor checks it.
     */
    override fun modifyAvatar(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .modifyAvatar(body).compose(RxSchedulers.toMain())

    /**
     * The user info is returned to the subscriber only; nothing is cached, so each call produces a
     * new request.
     */
    override fun getUserInfo(): Observable<NormalResponseB<UserInfoB>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getUserInfo().compose(RxSchedulers.toMain())

    /**
     * The result type is the nested UserInfoB.PostCount, fetched separately from the full
     * getUserInfo result.
     */
    override fun getPostCount(): Observable<NormalResponseB<UserInfoB.PostCount>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getPostCount().compose(RxSchedulers.toMain())

    /**
     * Returns BaseB; the circle to join is described only inside the caller's body.
     */
    override fun joinCircle(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .joinCircle(body).compose(RxSchedulers.toMain())

    /**
     * The UserB result goes only to the subscriber; nothing in this class stores it.
     */
    override fun login(body: RequestBody): Observable<NormalResponseB<UserB>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .login(body).compose(RxSchedulers.toMain())

    /**
     * This is a separate endpoint from login with the same UserB result type, so the two are not
     * interchangeable even though their signatures match.
     */
    override fun loginByAccount(body: RequestBody): Observable<NormalResponseB<UserB>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .loginByAccount(body).compose(RxSchedulers.toMain())

    /**
     * Forwards the four Int arguments in order: gid, cid, index, pageSize. As with the wallet bill
     * overloads, a swap between gid and cid is not detected here.
     */
    override fun getLikeList(
        gid: Int,
        cid: Int,
        index: Int,
        pageSize: Int
    ): Observable<NormalResponseB<PageB<CircleMemberB>>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getLikeList(gid, cid, index, pageSize).compose(RxSchedulers.toMain())

    /**
     * Paged like the others. The page envelope PageB<MsgAQB> is passed on without merging earlier
     * pages.
     */
    override fun getCommentMessageList(
        index: Int,
        pageSize: Int
    ): Observable<NormalResponseB<PageB<MsgAQB>>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getCommentMessageList(index, pageSize).compose(RxSchedulers.toMain())

    /**
     * Despite taking a body, it returns only BaseB; which messages count as read is decided by the
     * body and the server.
     */
    override fun readAllQAMsg(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .readAllQAMsg(body).compose(RxSchedulers.toMain())

    /**
     * lastTime is a Long forwarded without unit conversion, so callers must supply it in the unit
     * the service expects.
     */
    override fun getMessageCnt(lastTime: Long): Observable<NormalResponseB<MessageCnt>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getMessageCnt(lastTime).compose(RxSchedulers.toMain())

    /**
     * type is nullable and is forwarded as null when absent. How a null is encoded in the request
     * is set by the service method's declaration, not here.
     */
    override fun getNotificationList(
        type: Int?,
        index: Int,
        pageSize: Int
    ): Observable<NormalResponseB<NotificationListB>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getNotificationList(type, index, pageSize).compose(RxSchedulers.toMain())

    /**
     * Marks notifications read through the caller's body and returns BaseB; no local unread count
     * is changed.
     */
    override fun readAllNotification(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .readAllNotification(body).compose(RxSchedulers.toMain())

    /**
     * Forwards the new nickname body; nothing is checked for length or content here.
     */
    override fun modifyNickName(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .modifyNickName(body).compose(RxSchedulers.toMain())

    /**
     * gid and forcer are forwarded as given; no defaulting happens for zero.
     */
    override fun getUserIndexInfo(gid: Int, forcer: Int): Observable<NormalResponseB<UserIndexInfoB>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getUserIndexInfo(gid, forcer).compose(RxSchedulers.toMain())

    /**
     * Returns Order4PayB describing an order; no payment step is started in this method.
     */
    override fun rewardUser(body: RequestBody): Observable<NormalResponseB<Order4PayB>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .rewardUser(body).compose(RxSchedulers.toMain())

    /**
     * Forwards index and pageSize unchanged to the notification center list endpoint.
     */
    override fun getNotificationCenterList(
        index: Int,
        pageSize: Int
    ): Observable<NormalResponseB<PageB<NotificationCenterListB>>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getNotificationCenterList(index, pageSize).compose(RxSchedulers.toMain())

    /**
     * Takes no arguments, so every audit message the service selects is affected; there is no
     * per-item variant in this class.
     */
    override fun readAllAuditMsg(): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .readAllAuditMsg().compose(RxSchedulers.toMain())

    /**
     * This is the first of three set-password calls, with confirmPhoneCodeBySetPwd and setNewPwd
     * below. As with the other flows, no sequence is enforced here.
     */
    override fun sendPhoneCodeBySetPwd(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .sendPhoneCodeBySetPwd(body).compose(RxSchedulers.toMain())

    override fun confirmPhoneCodeBySetPwd(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .confirmPhoneCodeBySetPwd(body).compose(RxSchedulers.toMain())

    override fun setNewPwd(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .setNewPwd(body).compose(RxSchedulers.toMain())

    /**
     * This pairs with submitByBindPhone below; no state links the two calls.
     */
    override fun sendPhoneCodeByBindPhone(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .sendPhoneCodeByBindPhone(body).compose(RxSchedulers.toMain())

    override fun submitByBindPhone(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .submitByBindPhone(body).compose(RxSchedulers.toMain())

    /**
     * This is a separate endpoint from setPwd and setNewPwd; each forwards its own body.
     */
    override fun modifyPwd(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .modifyPwd(body).compose(RxSchedulers.toMain())

    /**
     * The list is returned as the service delivers it; an empty list passes through with no
     * filtering or sorting.
     */
    override fun getMobilePrefix(): Observable<NormalResponseB<ArrayList<MobilePrefixB>>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getMobilePrefix().compose(RxSchedulers.toMain())

    /**
     * status is forwarded alongside the paging pair; its values are interpreted only by the
     * service.
     */
    override fun getMyAskMsgList(
        index: Int,
        pageSize: Int,
        status: Int
    ): Observable<NormalResponseB<PageB<MsgAQB>>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getMyAskMsgList(index, pageSize, status).compose(RxSchedulers.toMain())


    override fun getMyAnswerMsgList(
        index: Int,
        pageSize: Int,
        status: Int
    ): Observable<NormalResponseB<PageB<MsgAQB>>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getMyAnswerMsgList(index, pageSize, status).compose(RxSchedulers.toMain())

    /**
     * keyword is a non-null String forwarded untrimmed, so an empty or padded keyword reaches the
     * service as typed.
     */
    override fun getMyAnswerMsgListByKeyWord(
        index: Int,
        pageSize: Int,
        status: Int,
        keyword: String
    ): Observable<NormalResponseB<PageB<MsgAQB>>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getMyAnswerMsgListByKeyWord(index, pageSize, status, keyword).compose(RxSchedulers.toMain())

    /**
     * Takes no arguments and returns BaseB; it affects only what the service selects.
     */
    override fun readAllMyAskAnswerMsg(): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .readAllMyAskAnswerMsg().compose(RxSchedulers.toMain())

    override fun readAllMyAnswerUnanswerMsg(): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .readAllMyAnswerUnanswerMsg().compose(RxSchedulers.toMain())


    /**
     * Reads the push settings; the setters below send changes in separate request bodies.
     */
    override fun getPushSetting(): Observable<NormalResponseB<PushSettingB>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getPushSetting().compose(RxSchedulers.toMain())

    override fun setInteractPush(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .setInteractPush(body).compose(RxSchedulers.toMain())

    /**
     * Only the caller's body says which circle and which value are meant.
     */
    override fun setNewPostPushByCircle(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .setNewPostPushByCircle(body).compose(RxSchedulers.toMain())

    /**
     * Returns the statistics object without local aggregation.
     */
    override fun getIncomeDisbursementStatistics(): Observable<NormalResponseB<IncomeDisbursementStatisticsB>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getIncomeDisbursementStatistics().compose(RxSchedulers.toMain())

    /**
     * type is forwarded unchanged and the ArrayList result passes through as delivered.
     */
    override fun getWalletBillCategoryList(type: Int): Observable<NormalResponseB<ArrayList<WalletBillCategoryB>>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getWalletBillCategoryList(type).compose(RxSchedulers.toMain())

    /**
     * cardNo and mobile are plain String arguments sent without validation, masking or formatting
     * in this class.
     */
    override fun getVerifyCode4BindBankcard(
        cardNo: String,
        mobile: String
    ): Observable<NormalResponseB<BindBankcardPhonecodeB>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getVerifyCode4BindBankcard(cardNo, mobile).compose(RxSchedulers.toMain())

    /**
     * The bind request is a body built by the caller; the BindBankcardPhonecodeB from the previous
     * call is not read here.
     */
    override fun bindBankcard(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .bindBankcard(body).compose(RxSchedulers.toMain())

    /**
     * Takes no arguments, so no card is named from this side.
     */
    override fun unbindBankcard(): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .unbindBankcard().compose(RxSchedulers.toMain())

    override fun getWithdrawContract(): Observable<NormalResponseB<WithdrawContractB>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getWithdrawContract().compose(RxSchedulers.toMain())

    /**
     * This is the first of four phone-change calls down to checkNewPhoneCode. The class keeps no
     * progress between them, so skipping a step is not blocked here.
     */
    override fun sendCurrentPhoneCode(): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .sendCurrentPhoneCode().compose(RxSchedulers.toMain())

    override fun checkCurrentPhoneCode(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .checkCurrentPhoneCode(body).compose(RxSchedulers.toMain())

    override fun sendNewPhoneCode(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .sendNewPhoneCode(body).compose(RxSchedulers.toMain())

    override fun checkNewPhoneCode(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .checkNewPhoneCode(body).compose(RxSchedulers.toMain())

    /**
     * Takes no body, so no confirmation data is sent from this method.
     */
    override fun applyDeleteAccount(): Observable<NormalResponseB<String>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .applyDeleteAccount().compose(RxSchedulers.toMain())

    override fun getDeleteAccountRule(): Observable<NormalResponseB<DeleteAccountRuleB>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java)
            .getDeleteAccountRule().compose(RxSchedulers.toMain())

    /**
     * The compose call sits on its own line but behaves exactly like every other method in the
     * class.
     */
    override fun getWalletCompanyAccountData(): Observable<NormalResponseB<ArrayList<WalletCompanyAccountB>>> =
        RetrofitClient.default.create(RemoteAccountRepository::class.java).getWalletCompanyAccountData()
            .compose(RxSchedulers.toMain())

    //伴生对象,类似于java的静态成员，可以直接拖类名调用
    companion object {
        // The instance is built once, on first access, by lazy, whose default mode synchronizes
        // initialization, so concurrent first reads still get one object. It is typed as the
        // interface, so callers depend only on RemoteAccountRepository.
        val instance: RemoteAccountRepository by lazy { RemoteAccountRepositoryImpl() }
    }
}
