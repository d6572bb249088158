/*
 * Groups the app's miscellaneous server calls into one singleton: splash and dialog ads, notices,
 * version check, reports, invite codes, and share and shop URLs. Every method gets an
 * implementation of RemoteMiscRepository from RetrofitClient.default. It then calls the method of
 * the same name with the same arguments and applies the RxSchedulers.toMain() transformer to the
 * Observable it returns. The class keeps no state between calls. Because the constructor is
 * private, the companion's lazy instance is the only way to get an object.
 */
package com.pelvovel.repository.repository.remote.impl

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
import com.pelvovel.repository.net.RetrofitClient
import com.pelvovel.repository.repository.remote.RemoteMiscRepository
import com.pelvovel.universalib.rx.RxSchedulers
import com.pelvovel.universalib.standard.BaseB
import io.reactivex.Observable
import okhttp3.RequestBody

/**
 * The class implements the same interface it passes to create, so that interface is both what
 * callers see and what the requests are made from. A method added there must also be delegated
 * here, or this class no longer compiles.
 */
class RemoteMiscRepositoryImpl private constructor() : RemoteMiscRepository {

    /**
     * Nothing here subscribes. The Observable goes back to the caller, whose subscription decides
     * when its work runs and where errors end up.
     */
    override fun getSplashImage(): Observable<NormalResponseB<List<SplashAdB>>> {
        // create is called on every request rather than kept in a field, so each call uses
        // whatever RetrofitClient.default holds at that moment.
        return RetrofitClient.default.create(RemoteMiscRepository::class.java)
                .getSplashImage()
                .compose(RxSchedulers.toMain())
    }

    override fun getDialogAd(): Observable<NormalResponseB<DialogAdB>> {
        return RetrofitClient.default.create(RemoteMiscRepository::class.java)
                .getDialogAd()
                .compose(RxSchedulers.toMain())
    }

    /**
     * adId is forwarded unchanged, and no check for an empty or blank id is made here.
     */
    override fun getDiscoverAD(adId: String): Observable<NormalResponseB<DiscoverItemB>> {
        return RetrofitClient.default.create(RemoteMiscRepository::class.java)
                .getDiscoverAD(adId)
                .compose(RxSchedulers.toMain())
    }

    override fun getTermOfStatementList(): Observable<NormalResponseB<PageB<TermOfStatementB>>> {
        return RetrofitClient.default.create(RemoteMiscRepository::class.java)
                .getTermOfStatementList()
                .compose(RxSchedulers.toMain())
    }

    /**
     * The caller builds the RequestBody; this method neither reads nor alters it and only passes
     * it on.
     */
    override fun verifyInviteCode(body: RequestBody): Observable<NormalResponseB<BaseB>> {
        return RetrofitClient.default.create(RemoteMiscRepository::class.java)
                .verifyInviteCode(body)
                .compose(RxSchedulers.toMain())
    }

    override fun checkVersion(): Observable<NormalResponseB<CheckVersionB>> {
        return RetrofitClient.default.create(RemoteMiscRepository::class.java)
                .checkVersion()
                .compose(RxSchedulers.toMain())
    }

    override fun report(body: RequestBody): Observable<NormalResponseB<BaseB>> {
        return RetrofitClient.default.create(RemoteMiscRepository::class.java)
                .report(body)
                .compose(RxSchedulers.toMain())
    }

    override fun getCircleListNotice(): Observable<NormalResponseB<CircleListNoticeB>> {
        return RetrofitClient.default.create(RemoteMiscRepository::class.java)
                .getCircleListNotice()
                .compose(RxSchedulers.toMain())
    }

    override fun getIndexNotice(): Observable<NormalResponseB<IndexNoticeB>> {
        return RetrofitClient.default.create(RemoteMiscRepository::class.java)
                .getIndexNotice()
                .compose(RxSchedulers.toMain())
    }

    override fun getTextNotice(): Observable<NormalResponseB<ArrayList<IndexNoticeB>>> {
        return RetrofitClient.default.create(RemoteMiscRepository::class.java)
                .getTextNotice()
                .compose(RxSchedulers.toMain())
    }

    /**
     * version goes through untouched, so any formatting it needs is the caller's job.
     */
    override fun getShopIntroState(version: String): Observable<NormalResponseB<ShopIntroStateB>> {
        return RetrofitClient.default.create(RemoteMiscRepository::class.java)
                .getShopIntroState(version)
                .compose(RxSchedulers.toMain())
    }

    override fun getShopWebUrl(): Observable<NormalResponseB<String>> {
        return RetrofitClient.default.create(RemoteMiscRepository::class.java)
                .getShopWebUrl()
                .compose(RxSchedulers.toMain())
    }

    override fun getShareUrl(): Observable<NormalResponseB<ShareUrlBean>> {
        return RetrofitClient.default.create(RemoteMiscRepository::class.java)
                .getShareUrl()
                .compose(RxSchedulers.toMain())
    }

    /**
     * Both key and subsiteId go straight into the call with no range check, so zero or negative
     * subsite ids are sent as they are.
     */
    override fun getReportItemList(key: String, subsiteId: Int): Observable<NormalResponseB<ArrayList<ReportItemB>>> {
        return RetrofitClient.default.create(RemoteMiscRepository::class.java)
                .getReportItemList(key, subsiteId)
                .compose(RxSchedulers.toMain())
    }

    /**
     * attachIdList is one String forwarded unchanged; nothing here splits or joins it.
     */
    override fun updateAudioUrl(attachIdList: String): Observable<NormalResponseB<UpdateAudioUrlB>> {
        return RetrofitClient.default.create(RemoteMiscRepository::class.java)
                .updateAudioUrl(attachIdList)
                .compose(RxSchedulers.toMain())
    }

    override fun getCreateCircleExample(): Observable<NormalResponseB<CreateCircleExampleB>> {
        return RetrofitClient.default.create(RemoteMiscRepository::class.java)
                .getCreateCircleExample()
                .compose(RxSchedulers.toMain())
    }

    companion object {
        /**
         * by lazy in its default synchronized mode builds the object only on first access, so
         * concurrent first callers share one instance. It is typed as the interface, so callers
         * never depend on the implementation class.
         */
        val instance: RemoteMiscRepository by lazy {
            RemoteMiscRepositoryImpl()
        }
    }
}
