/*
 * Each remote call of the RemoteDiscoverRepository contract is served by asking RetrofitClient's
 * default client to create an implementation of that same interface. The matching method is then
 * called with the caller's arguments unchanged, and the resulting Observable is passed through the
 * transformer from RxSchedulers.toMain(). Every method follows that one path and none reads or
 * writes shared state, so calls may be made in any order. Because the constructor is private, the
 * single instance is reached through the companion's lazily built instance property.
 */
package com.pelvovel.repository.repository.remote.impl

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
import com.pelvovel.repository.net.RetrofitClient
import com.pelvovel.repository.repository.remote.RemoteDiscoverRepository
import com.pelvovel.universalib.rx.RxSchedulers
import com.pelvovel.universalib.standard.BaseB

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.RequestBody

/**
 * The class keeps no fields of its own. Its methods differ only in which endpoint method they
 * forward to and which response type they declare.
 */
class RemoteDiscoverRepositoryImpl private constructor() : RemoteDiscoverRepository {

    /**
     * The same pattern holds for every method below. A fresh service object is created on each
     * call rather than cached, and index and pageSize reach the endpoint with no range check here.
     * Kotlin sees the result of compose as a platform type, so the !! turns a null there into a
     * NullPointerException instead of letting it escape through the non-null return type.
     */
    override fun getDiscoverCircle(index: Int, pageSize: Int): Observable<NormalResponseB<PageB<DiscoverCircleB>>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .getDiscoverCircle(index, pageSize)
                .compose(RxSchedulers.toMain())!!
    }

    /**
     * This method takes no arguments, so the request is set entirely by the endpoint declaration
     * and whatever the default client adds.
     */
    override fun getDiscoverRecommend(): Observable<NormalResponseB<DiscoverRecommendB>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .getDiscoverRecommend()
                .compose(RxSchedulers.toMain())!!
    }

    override fun getDiscoverList(index: Int, pageSize: Int): Observable<NormalResponseB<PageB<DiscoverItemB>>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .getDiscoverList(index, pageSize)
                .compose(RxSchedulers.toMain())!!
    }

    override fun getFeedBackMenu(): Observable<NormalResponseB<FeedBackMenuB>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .getFeedBackMenu()
                .compose(RxSchedulers.toMain())!!
    }

    /**
     * The RequestBody is forwarded as is, so the caller must build its content and media type. The
     * same holds for every method in this class that takes a body.
     */
    override fun feedBack(body: RequestBody): Observable<NormalResponseB<BaseB>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .feedBack(body)
                .compose(RxSchedulers.toMain())!!
    }

    override fun readDiscoverDetailCount(body: RequestBody): Observable<NormalResponseB<BaseB>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .readDiscoverDetailCount(body)
                .compose(RxSchedulers.toMain())!!
    }

    /**
     * gid and cid are passed in that order. Swapping them at a call site would still compile,
     * since both are Int.
     */
    override fun getDiscoverDetail(gid: Int, cid: Int): Observable<NormalResponseB<DiscoverDetailB>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .getDiscoverDetail(gid, cid)
                .compose(RxSchedulers.toMain())!!
    }

    override fun getRecommendCircle(): Observable<NormalResponseB<DiscoverRecommendB>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .getRecommendCircle()
                .compose(RxSchedulers.toMain())!!
    }

    /**
     * bookId is forwarded unchecked, so an empty string reaches the endpoint exactly as given.
     */
    override fun getClassDetail(bookId: String): Observable<NormalResponseB<ClassDetailB>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .getClassDetail(bookId)
                .compose(RxSchedulers.toMain())!!
    }

    override fun getBookDownloadDetail(body: RequestBody): Observable<NormalResponseB<BookDownloadB>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .getBookDownloadDetail(body)
                .compose(RxSchedulers.toMain())!!
    }

    override fun getFontTypeList(): Observable<NormalResponseB<FontTypeListB>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .getFontTypeList()
                .compose(RxSchedulers.toMain())!!
    }

    override fun likeBookCom(body: RequestBody): Observable<NormalResponseB<BaseB>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .likeBookCom(body)
                .compose(RxSchedulers.toMain())!!
    }

    /**
     * This uses the same paging contract as getDiscoverList. The returned PageB wraps
     * ClassListItemB entries for the requested index and pageSize.
     */
    override fun getRecommendClass(index: Int, pageSize: Int): Observable<NormalResponseB<PageB<ClassListItemB>>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .getRecommendClass(index, pageSize)
                .compose(RxSchedulers.toMain())!!
    }

    /**
     * The arguments come in the order index, pageSize, bookId. This matches getCircleClassList
     * except that the last parameter is a String here rather than an Int.
     */
    override fun getBookEvaluateList(index: Int, pageSize: Int, bookId: String): Observable<NormalResponseB<PageB<BookEvaluateB>>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .getBookEvaluateList(index, pageSize, bookId)
                .compose(RxSchedulers.toMain())!!
    }

    override fun publishBookCom(body: RequestBody): Observable<NormalResponseB<BaseB>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .publishBookCom(body)
                .compose(RxSchedulers.toMain())!!
    }

    /**
     * gid narrows the paged class list, while index and pageSize keep the meaning they have in the
     * other paged calls.
     */
    override fun getCircleClassList(index: Int, pageSize: Int, gid: Int): Observable<NormalResponseB<PageB<ClassListItemB>>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .getCircleClassList(index, pageSize, gid)
                .compose(RxSchedulers.toMain())!!
    }

    override fun topBook(body: RequestBody): Observable<NormalResponseB<BaseB>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .topBook(body)
                .compose(RxSchedulers.toMain())!!
    }

    override fun deleteBook(body: RequestBody): Observable<NormalResponseB<BaseB>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .deleteBook(body)
                .compose(RxSchedulers.toMain())!!
    }

    override fun getBookRackList(index: Int, pageSize: Int): Observable<NormalResponseB<PageB<BookRackItemB>>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .getBookRackList(index, pageSize)
                .compose(RxSchedulers.toMain())!!
    }

    /**
     * Unlike the paged methods, this returns a plain java.util.ArrayList of
     * ClassDetailB.GroupListBean rather than a PageB, so it takes no paging arguments.
     */
    override fun getClassCircleList(bookId: String): Observable<NormalResponseB<ArrayList<ClassDetailB.GroupListBean>>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .getClassCircleList(bookId)
                .compose(RxSchedulers.toMain())!!
    }

    override fun readFinish(body: RequestBody): Observable<NormalResponseB<BaseB>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .readFinish(body)
                .compose(RxSchedulers.toMain())!!
    }

    override fun getClassBasicInfo(bookId: String): Observable<NormalResponseB<BookBasicInfoB>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .getClassBasicInfo(bookId)
                .compose(RxSchedulers.toMain())!!
    }

    /**
     * assistId is nullable and is handed over unchanged, null included. How a null appears in the
     * request is set by the endpoint declaration, not here.
     */
    override fun getClassBuyInfo(bookId: String, assistId: Int?): Observable<NormalResponseB<ClassBuyInfoB>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .getClassBuyInfo(bookId, assistId)
                .compose(RxSchedulers.toMain())!!
    }

    /**
     * This returns an Order4PayB rather than a BaseB, so the caller receives order data from the
     * purchase request.
     */
    override fun buyClass(body: RequestBody): Observable<NormalResponseB<Order4PayB>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .buyClass(body)
                .compose(RxSchedulers.toMain())!!
    }

    /**
     * shareToFree and shareToDiscount share the response type ClassShareActivityB and differ only
     * in the endpoint method they forward to.
     */
    override fun shareToFree(body: RequestBody): Observable<NormalResponseB<ClassShareActivityB>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .shareToFree(body)
                .compose(RxSchedulers.toMain())!!
    }

    override fun shareToDiscount(body: RequestBody): Observable<NormalResponseB<ClassShareActivityB>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .shareToDiscount(body)
                .compose(RxSchedulers.toMain())!!
    }

    /**
     * Unlike in getClassBuyInfo, assistId here is a non-null Int, so null cannot be passed.
     */
    override fun getShareActivityDetail(assistId: Int): Observable<NormalResponseB<ClassShareActivityDetailB>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .getShareActivityDetail(assistId)
                .compose(RxSchedulers.toMain())!!
    }

    /**
     * bookIds is a single String, forwarded without splitting or joining, so any list format it
     * carries must be built by the caller.
     */
    override fun refreshDiscoverClass(bookIds: String): Observable<NormalResponseB<DiscoverRefreshB>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .refreshDiscoverClass(bookIds)
                .compose(RxSchedulers.toMain())!!
    }

    /**
     * This works like refreshDiscoverClass but is keyed by groupIds, and it returns the same
     * DiscoverRefreshB type.
     */
    override fun refreshDiscoverCircle(groupIds: String): Observable<NormalResponseB<DiscoverRefreshB>> {
        return RetrofitClient.getDefault().create(RemoteDiscoverRepository::class.java)
                .refreshDiscoverCircle(groupIds)
                .compose(RxSchedulers.toMain())!!
    }

    /**
     * The constructor is private, so this companion holds the only way to obtain an instance.
     */
    companion object {

        /**
         * SYNCHRONIZED mode ensures that concurrent first accesses build exactly one object. The
         * property is typed as the interface, so callers see only the contract methods.
         */
        val instance: RemoteDiscoverRepository by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RemoteDiscoverRepositoryImpl()
        }

    }

}
