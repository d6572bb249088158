/*
 * Sends the circle's content protection switches to the server: sharing, copying, watermark, web
 * download and the expire look forward option. Each setter builds a body with the circle id under
 * "gid" and a status of 1 for true or 0 for false. It posts the body through the circle repository
 * and only on success tells ContentProtectSettingActivity to show the requested value. The setters
 * share no state and can be called in any order.
 */
package com.welmeto.app.ui.activity.presenter

import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.ContentProtectSettingActivity

class ContentProtectSettingPresenter:BasePresenter<ContentProtectSettingActivity>() {


    fun setCanSharePost( gId : Int,  banShare : Boolean){
        // banShare = true sends {gid, status: 1}; false sends status 0.
        val requestBody = RequestBodyHelper().addRaw("gid", gId).addRaw("status", if (banShare) 1 else 0).builder()
        RepositoryFactory.remote().circle().setCanSharePost( requestBody)
            .subscribe(object : OnRequestObserver<String>() {
                override fun onSucceed(dataResult: String?): Boolean {
                    // The view receives the requested flag; nothing is read from the String
                    // response.
                    mView?.refreshCanShare(banShare)
                    return super.onSucceed(dataResult)
                }
            })
    }

    fun setBanCopyContent( gId : Int,  banCopy : Boolean){
        val requestBody = RequestBodyHelper().addRaw("gid", gId).addRaw("status", if (banCopy) 1 else 0).builder()
        RepositoryFactory.remote().circle().setBanCopyContent( requestBody)
            .subscribe(object : OnRequestObserver<String>() {
                override fun onSucceed(dataResult: String?): Boolean {
                    // With no onFail override, this presenter leaves the view's previous setting
                    // in place when the request fails.
                    mView?.refreshBanCopyContent(banCopy)
                    return super.onSucceed(dataResult)
                }
            })
    }

    fun setOpenWatermark( gId : Int,  openWatermark : Boolean){
        val requestBody = RequestBodyHelper().addRaw("gid", gId).addRaw("status", if (openWatermark) 1 else 0).builder()
        RepositoryFactory.remote().circle().setOpenWatermark( requestBody)
            .subscribe(object : OnRequestObserver<String>() {
                override fun onSucceed(dataResult: String?): Boolean {
                    mView?.refreshOpenWatermark(openWatermark)
                    return super.onSucceed(dataResult)
                }
            })
    }

    fun setBanDownloadInWeb( gId : Int,  banDownload : Boolean){
        val requestBody = RequestBodyHelper().addRaw("gid", gId).addRaw("status", if (banDownload) 1 else 0).builder()
        RepositoryFactory.remote().circle().setBanDownloadInWeb( requestBody)
            .subscribe(object : OnRequestObserver<String>() {
                override fun onSucceed(dataResult: String?): Boolean {
                    mView?.refreshBanDownloadInWeb(banDownload)
                    return super.onSucceed(dataResult)
                }
            })
    }

    fun setExpireLookForward( gId : Int,  expireLookForward : Boolean){
        // Same pattern: expireLookForward true sends status 1.
        val requestBody = RequestBodyHelper().addRaw("gid", gId).addRaw("status", if (expireLookForward) 1 else 0).builder()
        RepositoryFactory.remote().circle().setExpireLookForward( requestBody)
            .subscribe(object : OnRequestObserver<String>() {
                override fun onSucceed(dataResult: String?): Boolean {
                    mView?.refreshExpireLookForward(expireLookForward)
                    return super.onSucceed(dataResult)
                }
            })
    }

}
