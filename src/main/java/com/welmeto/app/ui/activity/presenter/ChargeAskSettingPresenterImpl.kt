/*
 * Reads and changes a circle's question settings, each call keyed by gid against the circle
 * repository. getPriceList turns the price list into strings. It hands them to the view together
 * with forcerReceiveQuestion and freeCntLimit. The three change methods each build a raw request
 * body. The two ban toggles report back to the view with a success flag and the requested status,
 * while the free-ask change never calls the view.
 */
package com.welmeto.app.ui.activity.presenter

import com.pelvovel.repository.bean.circle.CashAskPriceB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.ChargeAskSettingActivity

class ChargeAskSettingPresenterImpl : BasePresenter<ChargeAskSettingActivity>() {

    fun getPriceList(gid: Int) {
        RepositoryFactory.remote().circle().getMyCircleCashAskPrice(gid)
            .subscribe(object : OnRequestObserver<CashAskPriceB>() {
                override fun onSucceed(result: CashAskPriceB?): Boolean {
                    val priceData = arrayListOf<String>()
                    // Each amount goes through toInt before becoming a string, and the strings
                    // keep the order of the server's list.
                    result!!.list!!.forEach { priceData.add(it.amount.toInt().toString()) }
                    mView?.setPriceData(priceData, result.forcerReceiveQuestion, result.freeCntLimit)
                    return super.onSucceed(result)
                }
            })
    }

    /**
     * isReceiveQuestion and freeCntLimit travel in one body, so both are sent even when only one
     * of them changed.
     */
    fun changeAllowFreeAsk(gid: Int, status: Int, freeCnt: Int) {
        val body = RequestBodyHelper()
                .addRaw("gid", gid)
                .addRaw("isReceiveQuestion", status)
                .addRaw("freeCntLimit", freeCnt)
                .builder()
        RepositoryFactory.remote().circle().allowFreeAsk(body)
                .subscribe(object : OnRequestObserver<String>() {
                    override fun onSucceed(result: String?): Boolean {
                        return true
                    }
                })
    }

    fun changeBanPublicAsk(gid: Int, status: Int) {
        val body = RequestBodyHelper()
            .addRaw("gid", gid)
            .addRaw("prohibitPublicQuestion", status)
            .builder()
        RepositoryFactory.remote().circle().banPublicAsk(body)
            .subscribe(object : OnRequestObserver<String>() {
                override fun onSucceed(result: String?): Boolean {
                    mView?.banPublicAsk(true, status)
                    return true
                }

                // Both outcomes pass the requested status; the boolean tells the view whether the
                // server accepted it.
                override fun onFailure(message: String?, code: String): Boolean {
                    mView?.banPublicAsk(false, status)
                    return super.onFailure(message, code)
                }
            })
    }

    fun changeBanPrivateAsk(gid: Int, status: Int) {
        val body = RequestBodyHelper()
            .addRaw("gid", gid)
            .addRaw("prohibitPrivateQuestion", status)
            .builder()
        RepositoryFactory.remote().circle().banPrivateAsk(body)
            .subscribe(object : OnRequestObserver<String>() {
                override fun onSucceed(result: String?): Boolean {
                    mView?.banPrivateAsk(true, status)
                    return true
                }

                // Same reporting as the public ban, for the prohibitPrivateQuestion field.
                override fun onFailure(message: String?, code: String): Boolean {
                    mView?.banPrivateAsk(false, status)
                    return super.onFailure(message, code)
                }
            })
    }
}
