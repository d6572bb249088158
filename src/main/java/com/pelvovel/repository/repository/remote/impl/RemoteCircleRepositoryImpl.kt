/*
 * Implements RemoteCircleRepository by forwarding each call to a RemoteCircleRepository
 * implementation obtained from RetrofitClient.default. The same interface is therefore both the
 * contract callers see and the type handed to create. Every method builds that implementation
 * afresh, calls the method of the same name with its arguments unchanged, and composes the
 * resulting Observable with RxSchedulers.toMain() before returning it. The class keeps no state
 * apart from the single lazily created instance in the companion. No argument is checked,
 * defaulted or transformed here, so request shape and null handling are settled by the interface's
 * declarations and by the client behind RetrofitClient.default.
 */
package com.pelvovel.repository.repository.remote.impl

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
import com.pelvovel.repository.net.RetrofitClient
import com.pelvovel.repository.repository.remote.RemoteCircleRepository
import com.pelvovel.universalib.rx.RxSchedulers
import com.pelvovel.universalib.standard.BaseB

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody

/**
 * The private constructor leaves the companion's instance as the only way to obtain this class
 * from outside, so callers share one object. The class declares no fields, so sharing it carries
 * no per-caller state.
 */
class RemoteCircleRepositoryImpl private constructor() : RemoteCircleRepository {

    companion object {

        /**
         * Built on first read under a lock (SYNCHRONIZED mode), so threads racing on the first
         * access all get the same object and the constructor runs once. The property is typed as
         * the interface, so callers depend only on RemoteCircleRepository and can be given another
         * implementation without changing their code.
         */
        val instance: RemoteCircleRepository by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RemoteCircleRepositoryImpl()
        }

    }

    /**
     * This is the pattern used by every method below. create(RemoteCircleRepository::class.java)
     * is called on each invocation rather than cached in a field, the same-named method runs on
     * the returned object, and compose attaches RxSchedulers.toMain() to its Observable. A change
     * to how the client or the transformer is obtained must therefore be repeated in every method.
     */
    override fun inviteGuest(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .inviteGuest(body).compose(RxSchedulers.toMain())

    /**
     * Takes the same opaque RequestBody as inviteGuest but returns a typed InviteTimesB inside
     * NormalResponseB. Turning the response into that type happens outside this class.
     */
    override fun getInviteTimes(body: RequestBody): Observable<NormalResponseB<InviteTimesB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getInviteTimes(body).compose(RxSchedulers.toMain())

    /**
     * index and pageSize are handed on unchanged. This layer sets no lower bound, so a zero or
     * negative value reaches the remote side exactly as given.
     */
    override fun searchCircle(search: String, index: Int, pageSize: Int): Observable<NormalResponseB<PageB<CircleSearchItemB>>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .searchCircle(search, index, pageSize).compose(RxSchedulers.toMain())

    /**
     * No arguments are forwarded. The NormalResponseB<CircleCreateValidateB> is returned exactly
     * as the created object produces it.
     */
    override fun validateCreatePermission(): Observable<NormalResponseB<CircleCreateValidateB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .validateCreatePermission().compose(RxSchedulers.toMain())

    /**
     * Here gid is a String, while most methods in this class take gid as an Int, so a caller
     * holding an Int id must convert it first. Kotlin picks this overload or the two-argument one
     * below by arity at compile time.
     */
    override fun checkIsInCircle(gid: String): Observable<NormalResponseB<CircleInCheckB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .checkIsInCircle(gid).compose(RxSchedulers.toMain())

    /**
     * Delegates to the matching two-argument overload on the created object. Adding or removing an
     * overload here must be mirrored in the interface, or the override no longer compiles.
     */
    override fun checkIsInCircle(gid: String, cid: String): Observable<NormalResponseB<CircleInCheckB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .checkIsInCircle(gid, cid).compose(RxSchedulers.toMain())

    /**
     * Sends only gid, with no paging values. Which page or how many items come back is decided
     * outside this class.
     */
    override fun getAskList(gid: Int): Observable<NormalResponseB<PageB<AskB>>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getAskList(gid).compose(RxSchedulers.toMain())

    /**
     * Paged form of getAskList. It returns the same PageB<AskB> type as the one-argument overload,
     * so callers can handle both results with the same code.
     */
    override fun getAskList(gid: Int, index: Int, pageSize: Int): Observable<NormalResponseB<PageB<AskB>>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getAskList(gid, index, pageSize).compose(RxSchedulers.toMain())

    /**
     * Mutations in this class return NormalResponseB of either BaseB or String, and the interface
     * fixes which one. A caller switching from modifyRemark to realNameAuth, for instance, must
     * read a different payload type.
     */
    override fun modifyRemark(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .modifyRemark(body).compose(RxSchedulers.toMain())

    override fun realNameAuth(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .realNameAuth(body).compose(RxSchedulers.toMain())

    /**
     * The RequestBody is forwarded untouched. Its content type and fields are entirely the
     * caller's responsibility.
     */
    override fun saveCircle(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .saveCircle(body).compose(RxSchedulers.toMain())

    /**
     * Four Int parameters are forwarded positionally in the order gid, uid, index, pageSize.
     * Because they share a type, swapping two of them at a call site still compiles and silently
     * sends the wrong values.
     */
    override fun getReplyPostList(gid: Int, uid: Int, index: Int, pageSize: Int): Observable<NormalResponseB<PageB<PostItemB>>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getReplyPostList(gid, uid, index, pageSize).compose(RxSchedulers.toMain())

    /**
     * A single-id lookup. gid is passed straight through and a CircleInfoB comes back wrapped in
     * NormalResponseB.
     */
    override fun getCircleInfo(gid: Int): Observable<NormalResponseB<CircleInfoB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getCircleInfo(gid).compose(RxSchedulers.toMain())

    /**
     * Same shape as getCircleInfo, but it yields a CircleOpenB. The two are separate requests and
     * neither is derived from the other here.
     */
    override fun getOpenInfo(gid: Int): Observable<NormalResponseB<CircleOpenB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getOpenInfo(gid).compose(RxSchedulers.toMain())

    /**
     * Takes gid and cid as Ints in that order and returns one PostItemB, the same element type
     * that the paged post lists carry.
     */
    override fun getPostItem(gid: Int, cid: Int): Observable<NormalResponseB<PostItemB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getPostItem(gid, cid).compose(RxSchedulers.toMain())

    /**
     * Eight arguments are passed positionally to the interface method of the same name. Six of
     * them are Int, so swapping count and type, for example, compiles and sends the wrong values.
     * lastTime is a Long, and isGood is nullable. A null isGood is forwarded as null, and how it
     * is encoded in the request is decided by the interface declaration, not here.
     */
    override fun getPostList(
        gid: Int,
        plateId: Int,
        index: Int,
        pageSize: Int,
        count: Int,
        type: Int,
        lastTime: Long,
        isGood: Int?
    ): Observable<NormalResponseB<PageB<PostItemB>>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getPostList(gid, plateId, index, pageSize, count, type, lastTime, isGood)
            .compose(RxSchedulers.toMain())

    /**
     * likeOrNot through deleteComment share one signature: a RequestBody in and
     * NormalResponseB<BaseB> out. Each one differs only in which interface method it reaches.
     */
    override fun likeOrNot(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .likeOrNot(body).compose(RxSchedulers.toMain())

    override fun collect(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .collect(body).compose(RxSchedulers.toMain())

    override fun setSelection(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .setSelection(body).compose(RxSchedulers.toMain())

    /**
     * Forwards the body as-is. Nothing here confirms or caches the deletion, so any local list
     * update must follow from the caller handling the returned Observable.
     */
    override fun delete(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .delete(body).compose(RxSchedulers.toMain())

    override fun block(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .block(body).compose(RxSchedulers.toMain())

    override fun deleteComment(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .deleteComment(body).compose(RxSchedulers.toMain())

    /**
     * getPlate, getCanSelectPlate and getPlateMove return an ArrayList<PlateB> inside
     * NormalResponseB rather than a PageB. These lists therefore arrive unpaged and take no index
     * or pageSize.
     */
    override fun getPlate(gid: Int): Observable<NormalResponseB<ArrayList<PlateB>>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getPlate(gid).compose(RxSchedulers.toMain())

    override fun getCanSelectPlate(gid: Int): Observable<NormalResponseB<ArrayList<PlateB>>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getCanSelectPlate(gid).compose(RxSchedulers.toMain())

    /**
     * Unlike the other two plate lists, this one takes cid as well as gid, passed in that order.
     */
    override fun getPlateMove(gid: Int, cid: Int): Observable<NormalResponseB<ArrayList<PlateB>>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getPlateMove(gid, cid).compose(RxSchedulers.toMain())

    /**
     * The only mutation here that returns IsRemoveB. Callers get a typed result rather than the
     * BaseB or String used by the other mutations.
     */
    override fun movePost(body: RequestBody): Observable<NormalResponseB<IsRemoveB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .movePost(body).compose(RxSchedulers.toMain())

    /**
     * Exits through a RequestBody like the other membership changes. No local membership state is
     * touched by this class.
     */
    override fun exitCircle(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .exitCircle(body).compose(RxSchedulers.toMain())

    override fun editCircle(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .editCircle(body).compose(RxSchedulers.toMain())

    /**
     * Takes no arguments and returns a CircleListResultB wrapper rather than a plain list or page.
     */
    override fun getCircleList(): Observable<NormalResponseB<CircleListResultB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getCircleList().compose(RxSchedulers.toMain())

    /**
     * Paged with index and pageSize but, unlike most paged calls here, takes no gid.
     */
    override fun getWaitAuditCircleList(index: Int, pageSize: Int): Observable<NormalResponseB<PageB<WaitAuditCircleItemB>>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getWaitAuditCircleList(index, pageSize).compose(RxSchedulers.toMain())

    /**
     * Returns an unpaged ArrayList<CircleNotificationB>. readAllNotification below is a separate
     * request, and nothing here links the two.
     */
    override fun getCircleMessage(): Observable<NormalResponseB<ArrayList<CircleNotificationB>>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getCircleMessage().compose(RxSchedulers.toMain())

    override fun readAllNotification(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .readAllNotification(body).compose(RxSchedulers.toMain())

    /**
     * Returns a String payload, while the neighbouring member and host changes return BaseB.
     */
    override fun updateCircleSort(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .updateCircleSort(body).compose(RxSchedulers.toMain())

    override fun modifyUnionHost(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .modifyUnionHost(body).compose(RxSchedulers.toMain())

    /**
     * search is nullable here, while searchCircle and searchInnerCircle require a non-null String.
     * A null is forwarded unchanged to the interface method.
     */
    override fun search(gid: Int, search: String?, index: Int, pageSize: Int): Observable<NormalResponseB<PageB<CircleMemberB>>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .search(gid, search, index, pageSize).compose(RxSchedulers.toMain())

    /**
     * role is nullable and is forwarded as given. The result is a CircleMemberListB, not a PageB,
     * even though index and pageSize are sent.
     */
    override fun getMemberList(gid: Int, index: Int, pageSize: Int, role: Int?): Observable<NormalResponseB<CircleMemberListB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getMemberList(gid, index, pageSize, role).compose(RxSchedulers.toMain())

    /**
     * modifyMgt, modifyGuest, modifyBlock, modifyPermanent and modifyNameInCircle each forward a
     * caller-built RequestBody and return BaseB. Each one differs only in its target method.
     */
    override fun modifyMgt(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .modifyMgt(body).compose(RxSchedulers.toMain())

    override fun modifyGuest(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .modifyGuest(body).compose(RxSchedulers.toMain())

    override fun modifyBlock(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .modifyBlock(body).compose(RxSchedulers.toMain())

    override fun modifyPermanent(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .modifyPermanent(body).compose(RxSchedulers.toMain())

    override fun modifyNameInCircle(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .modifyNameInCircle(body).compose(RxSchedulers.toMain())

    /**
     * Pairs with getMyCircleCashAskPrice below. The change returns a String payload, while the
     * read returns the typed CashAskPriceB.
     */
    override fun changeMyCircleCashAskPrice(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .changeMyCircleCashAskPrice(body)
            .compose(RxSchedulers.toMain())

    /**
     * A read keyed by gid alone. Its result reflects whatever the remote side holds, including any
     * change just sent through changeMyCircleCashAskPrice.
     */
    override fun getMyCircleCashAskPrice(gid: Int): Observable<NormalResponseB<CashAskPriceB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getMyCircleCashAskPrice(gid)
            .compose(RxSchedulers.toMain())

    /**
     * modifyOpenCrew through modifyCircleInfo return BaseB. The fee and join toggles that follow
     * return String instead.
     */
    override fun modifyOpenCrew(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .modifyOpenCrew(body).compose(RxSchedulers.toMain())

    override fun modifyCanSearch(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .modifyCanSearch(body).compose(RxSchedulers.toMain())

    override fun modifyPermission(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .modifyPermission(body).compose(RxSchedulers.toMain())

    override fun modifyCircleInfo(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .modifyCircleInfo(body).compose(RxSchedulers.toMain())

    /**
     * Forwards the fee change body untouched. No amount is validated or converted in this class.
     */
    override fun modifyFees(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .modifyFees(body).compose(RxSchedulers.toMain())

    override fun forbiddenNewJoin(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .forbiddenNewJoin(body).compose(RxSchedulers.toMain())

    /**
     * joinCircle, getOrder4Renew and buyGiftCard all return Order4PayB. A caller can feed any of
     * them into the same payment handling.
     */
    override fun joinCircle(body: RequestBody): Observable<NormalResponseB<Order4PayB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .joinCircle(body).compose(RxSchedulers.toMain())

    /**
     * Single-argument overload of getPostList. Kotlin chooses it by arity, and it carries none of
     * the paging or filtering values of the eight-argument form.
     */
    override fun getPostList(gid: Int): Observable<NormalResponseB<PageB<PostItemB>>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getPostList(gid).compose(RxSchedulers.toMain())

    /**
     * type is nullable and search is not. The five arguments are forwarded in the order gid,
     * search, index, pageSize, type.
     */
    override fun searchInnerCircle(gid: Int, search: String, index: Int, pageSize: Int, type: Int?): Observable<NormalResponseB<PageB<PostItemB>>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .searchInnerCircle(gid, search, index, pageSize, type).compose(RxSchedulers.toMain())

    /**
     * isRecharge is an Int passed through unchanged. This class attaches no meaning to particular
     * values.
     */
    override fun getFeeTips(gid: Int, isRecharge: Int): Observable<NormalResponseB<FeeTipsB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getFeeTips(gid, isRecharge).compose(RxSchedulers.toMain())

    override fun getOrder4Renew(body: RequestBody): Observable<NormalResponseB<Order4PayB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getOrder4Renew(body).compose(RxSchedulers.toMain())

    /**
     * checkKickOut and kickOut are independent requests. This class does not require one before
     * the other, so any ordering between them must be kept by the caller.
     */
    override fun checkKickOut(id: Int, forcer: Int): Observable<NormalResponseB<CheckKickOutB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .checkKickOut(id, forcer).compose(RxSchedulers.toMain())

    override fun kickOut(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .kickOut(body).compose(RxSchedulers.toMain())

    /**
     * searchMoreMember and searchMoreContent return pages of SearchInCircleB's nested bean types.
     * searchInCircle below returns the whole SearchInCircleB, whose nested types match these page
     * elements.
     */
    override fun searchMoreMember(gid: Int, search: String, index: Int, pageSize: Int): Observable<NormalResponseB<PageB<SearchInCircleB.MemeberListBean>>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .searchMoreMember(gid, search, index, pageSize).compose(RxSchedulers.toMain())

    override fun searchMoreContent(gid: Int, search: String, index: Int, pageSize: Int): Observable<NormalResponseB<PageB<SearchInCircleB.ContentListBean>>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .searchMoreContent(gid, search, index, pageSize).compose(RxSchedulers.toMain())

    /**
     * Takes no paging values. Its result is a single SearchInCircleB rather than a PageB.
     */
    override fun searchInCircle(gid: Int, search: String): Observable<NormalResponseB<SearchInCircleB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .searchInCircle(gid, search).compose(RxSchedulers.toMain())

    /**
     * startTime and endTime are Strings forwarded as given. No parsing or start-before-end check
     * happens here. The four Ints after them (only, isGood, index, pageSize) share a type, so
     * their order must match the interface exactly.
     */
    override fun searchInCircleByTime(gid: Int, startTime: String, endTime: String, only: Int, isGood: Int, index: Int, pageSize: Int): Observable<NormalResponseB<PageB<PostItemB>>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .searchInCircleByTime(gid, startTime, endTime, only, isGood, index, pageSize).compose(RxSchedulers.toMain())

    /**
     * couponNo is nullable, so a caller without a coupon passes null and it is forwarded
     * unchanged.
     */
    override fun getJoinCircleDetail(gid: Int, couponNo: String?): Observable<NormalResponseB<JoinCircleInfoB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getJoinCircleDetail(gid, couponNo).compose(RxSchedulers.toMain())

    override fun setPostCanPreview(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .setPostCanPreview(body).compose(RxSchedulers.toMain())

    /**
     * Returns a String payload. Any follow-up such as reloading the post is up to the caller.
     */
    override fun payForRead(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .payForRead(body).compose(RxSchedulers.toMain())

    override fun modifyUserInfoInCircle(body: RequestBody): Observable<NormalResponseB<BaseB>> =
            RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .modifyUserInfoInCircle(body).compose(RxSchedulers.toMain())

    /**
     * Returns the same page element type as searchMoreContent, SearchInCircleB.ContentListBean, so
     * both results can share display code. attach is forwarded as an Int.
     */
    override fun searchPostByFile(gid: Int, attach: Int, index: Int, pageSize: Int): Observable<NormalResponseB<PageB<SearchInCircleB.ContentListBean>>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .searchPostByFile(gid, attach, index, pageSize).compose(RxSchedulers.toMain())

    /**
     * setCanChatInCircle through settingNewMemberLimit are setting toggles with identical shape: a
     * RequestBody in and NormalResponseB<String> out.
     */
    override fun setCanChatInCircle(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .setCanChatInCircle(body).compose(RxSchedulers.toMain())

    override fun setCanSharePost(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .setCanSharePost(body).compose(RxSchedulers.toMain())

    override fun setOpenWatermark(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .setOpenWatermark(body).compose(RxSchedulers.toMain())

    override fun setExpireLookForward(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .setExpireLookForward(body).compose(RxSchedulers.toMain())

    override fun setBanDownloadInWeb(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .setBanDownloadInWeb(body).compose(RxSchedulers.toMain())

    override fun setBanCopyContent(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .setBanCopyContent(body).compose(RxSchedulers.toMain())

    override fun settingNewMemberLimit(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .settingNewMemberLimit(body).compose(RxSchedulers.toMain())

    /**
     * A lookup that still takes a RequestBody, while most getters here take primitive ids. The
     * caller must build the body before calling.
     */
    override fun getChatInfo(body: RequestBody): Observable<NormalResponseB<ChatInfoB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getChatInfo(body).compose(RxSchedulers.toMain())

    /**
     * Follows the settings pattern of a RequestBody in and a String payload out.
     */
    override fun openEnterCircleAudit(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .openEnterCircleAudit(body).compose(RxSchedulers.toMain())

    /**
     * getAuditList with gid versus without it are overloads chosen by arity. Both return
     * PageB<CircleAuditListB>.
     */
    override fun getAuditList(gid: Int, index: Int, pageSize: Int): Observable<NormalResponseB<PageB<CircleAuditListB>>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getAuditList(gid, index, pageSize).compose(RxSchedulers.toMain())

    override fun getAuditList(index: Int, pageSize: Int): Observable<NormalResponseB<PageB<CircleAuditListB>>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getAuditList(index, pageSize).compose(RxSchedulers.toMain())

    /**
     * Three Int arguments are forwarded positionally in the order applyId, forcer, gid. Swapping
     * them compiles silently.
     */
    override fun getAuditDetail(applyId: Int, forcer: Int, gid: Int): Observable<NormalResponseB<AuditDetailB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getAuditDetail(applyId, forcer, gid).compose(RxSchedulers.toMain())

    /**
     * Forwards the caller-built body untouched. The result is a String payload rather than a
     * refreshed AuditDetailB.
     */
    override fun processingAudit(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .processingAudit(body).compose(RxSchedulers.toMain())

    /**
     * Sends index and pageSize but returns a HomeMomentsB wrapper rather than a PageB, so paging
     * fields are read from that type.
     */
    override fun getHomeMoments(index: Int, pageSize: Int): Observable<NormalResponseB<HomeMomentsB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getHomeMoments(index, pageSize).compose(RxSchedulers.toMain())

    /**
     * Returns BaseB, like the earlier modify calls, rather than the String used by the set calls
     * around it.
     */
    override fun modifyCommentPermission(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .modifyCommentPermission(body).compose(RxSchedulers.toMain())

    /**
     * A gid-keyed read returning a CircleWarningB.
     */
    override fun getCircleWarning(gid: Int): Observable<NormalResponseB<CircleWarningB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getCircleWarning(gid).compose(RxSchedulers.toMain())

    /**
     * setCanBuyGiftCardInCircle and setShowDailyPriceInCircle follow the toggle shape: a
     * RequestBody in and a String payload out.
     */
    override fun setCanBuyGiftCardInCircle(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .setCanBuyGiftCardInCircle(body).compose(RxSchedulers.toMain())

    override fun setShowDailyPriceInCircle(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .setShowDailyPriceInCircle(body).compose(RxSchedulers.toMain())

    /**
     * Returns a ContentProtectDataB for one gid. The individual protection toggles above are sent
     * as separate requests.
     */
    override fun getCircleContentProtectData(gid: Int): Observable<NormalResponseB<ContentProtectDataB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getCircleContentProtectData(gid).compose(RxSchedulers.toMain())

    /**
     * Forwards the body unchanged. Amounts are neither checked nor converted here.
     */
    override fun modifyGiftCardFees(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .modifyGiftCardFees(body).compose(RxSchedulers.toMain())

    /**
     * A paged list that takes no gid. getGiftCardData below returns a single GiftCardShopB for one
     * gid.
     */
    override fun getGiftCardShopList(index: Int, pageSize: Int): Observable<NormalResponseB<PageB<GiftCardShopB>>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getGiftCardShopList(index, pageSize).compose(RxSchedulers.toMain())

    override fun getGiftCardBuyNotice(): Observable<NormalResponseB<GiftCardNoticeB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getGiftCardBuyNotice().compose(RxSchedulers.toMain())

    /**
     * Returns Order4PayB, the same type as joinCircle and getOrder4Renew.
     */
    override fun buyGiftCard(body: RequestBody): Observable<NormalResponseB<Order4PayB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .buyGiftCard(body).compose(RxSchedulers.toMain())

    override fun getGiftCardOrderList(index: Int, pageSize: Int): Observable<NormalResponseB<PageB<GiftCardOrderB>>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getGiftCardOrderList(index, pageSize).compose(RxSchedulers.toMain())

    /**
     * cardNo is a String passed straight through. It returns one GiftCardOrderDetailB rather than
     * a page.
     */
    override fun getGiftCardOrderDetail(cardNo: String): Observable<NormalResponseB<GiftCardOrderDetailB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getGiftCardOrderDetail(cardNo).compose(RxSchedulers.toMain())

    /**
     * Returns a String payload. The order list is not refreshed by this class.
     */
    override fun giftCardRefund(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .giftCardRefund(body).compose(RxSchedulers.toMain())

    /**
     * Returns PlateSettingB elements, while getPlate returns PlateB. Callers must not treat the
     * two lists as one type.
     */
    override fun getCustomPlateList(gid: Int): Observable<NormalResponseB<ArrayList<PlateSettingB>>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getCustomPlateList(gid).compose(RxSchedulers.toMain())

    /**
     * addPlate through changePlateName (and deletePlate below) each forward a RequestBody and
     * return a String payload. No local plate list is kept in sync here.
     */
    override fun addPlate(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .addPlate(body).compose(RxSchedulers.toMain())

    override fun changePlateVisible(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .changePlateVisible(body).compose(RxSchedulers.toMain())

    override fun changeRenewalType(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .changeRenewalType(body).compose(RxSchedulers.toMain())

    override fun updatePlateSort(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .updatePlateSort(body).compose(RxSchedulers.toMain())

    override fun changePlateName(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .changePlateName(body).compose(RxSchedulers.toMain())

    /**
     * These overloads differ only in the second parameter's type. getRenewInfo(5, 1) resolves to
     * this Int isApp form, while getRenewInfo(5, null) or getRenewInfo(5, "x") resolve to the
     * String? couponNo form, because null cannot be an Int.
     */
    override fun getRenewInfo(gid: Int, isApp: Int): Observable<NormalResponseB<RenewInfoB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getRenewInfo(gid, isApp).compose(RxSchedulers.toMain())

    /**
     * couponNo may be null and is forwarded as-is. Both overloads return RenewInfoB.
     */
    override fun getRenewInfo(gid: Int, couponNo: String?): Observable<NormalResponseB<RenewInfoB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getRenewInfo(gid, couponNo).compose(RxSchedulers.toMain())

    override fun deletePlate(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .deletePlate(body).compose(RxSchedulers.toMain())

    /**
     * A gid-keyed read returning CircleStatisticsB.
     */
    override fun getCircleStatistics(gid: Int): Observable<NormalResponseB<CircleStatisticsB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getCircleStatistics(gid).compose(RxSchedulers.toMain())

    override fun getCircleNoticeList(gid: Int): Observable<NormalResponseB<CircleNoticeListB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getCircleNoticeList(gid).compose(RxSchedulers.toMain())

    /**
     * latestTime is a String forwarded unchanged. No format check or conversion happens in this
     * class.
     */
    override fun getCircleNewestNotice(gid: Int, latestTime: String): Observable<NormalResponseB<CircleNewestNoticeB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getCircleNewestNotice(gid, latestTime).compose(RxSchedulers.toMain())

    /**
     * Returns a single GiftCardShopB for one gid, while getGiftCardShopList returns a page of the
     * same type.
     */
    override fun getGiftCardData(gid: Int): Observable<NormalResponseB<GiftCardShopB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getGiftCardData(gid).compose(RxSchedulers.toMain())

    /**
     * Returns a CircleMemberListB, the same wrapper type as getMemberList, even though paging
     * values are sent.
     */
    override fun getUnrenewalMemberList(gid: Int, index: Int, pageSize: Int): Observable<NormalResponseB<CircleMemberListB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getUnrenewalMemberList(gid, index, pageSize).compose(RxSchedulers.toMain())

    /**
     * Returns BaseB, while the ask and trail settings that follow return String.
     */
    override fun setTop(body: RequestBody): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .setTop(body).compose(RxSchedulers.toMain())

    /**
     * allowFreeAsk, banPublicAsk and banPrivateAsk each send their own request. Nothing here
     * combines or orders them.
     */
    override fun allowFreeAsk(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .allowFreeAsk(body).compose(RxSchedulers.toMain())

    override fun banPublicAsk(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .banPublicAsk(body).compose(RxSchedulers.toMain())

    override fun banPrivateAsk(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .banPrivateAsk(body).compose(RxSchedulers.toMain())

    override fun applyUnlockTrail(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .applyUnlockTrail(body).compose(RxSchedulers.toMain())

    /**
     * Forwards the body untouched and returns a String payload. Any confirmation step lies outside
     * this class.
     */
    override fun applyDeleteCircle(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .applyDeleteCircle(body).compose(RxSchedulers.toMain())

    /**
     * A gid-keyed read returning ApplyTrailInfoB.
     */
    override fun getApplyTrailInfo(gid: Int): Observable<NormalResponseB<ApplyTrailInfoB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getApplyTrailInfo(gid).compose(RxSchedulers.toMain())

    override fun setEditRepost(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .setEditRepost(body).compose(RxSchedulers.toMain())

    override fun setEditHideReadCnt(body: RequestBody): Observable<NormalResponseB<String>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .setEditHideReadCnt(body).compose(RxSchedulers.toMain())

    /**
     * Reads the menu setup as MenuManageB. saveMenuManage below takes a different type,
     * MenuManageRequestB, so a caller editing the loaded data must convert it before saving.
     */
    override fun getMenuManage(gid: Int): Observable<NormalResponseB<MenuManageB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .getMenuManage(gid).compose(RxSchedulers.toMain())

    /**
     * Takes a bean rather than a prebuilt RequestBody. Turning it into the request body happens
     * outside this class.
     */
    override fun saveMenuManage(body: MenuManageRequestB): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default
            .create(RemoteCircleRepository::class.java)
            .saveMenuManage(body).compose(RxSchedulers.toMain())

    /**
     * Like saveMenuManage, this passes a typed EditCircleHighLightB instead of a RequestBody. It
     * returns BaseB.
     */
    override fun editCircleHighLight(body: EditCircleHighLightB): Observable<NormalResponseB<BaseB>> =
        RetrofitClient.default.create(RemoteCircleRepository::class.java)
            .editCircleHighLight(body).compose(RxSchedulers.toMain())
}
