/*
 * Loads a gift card order detail by order number and requests a refund for a card. It tells
 * GiftCardDetailActivity through refundSuccess when the refund call succeeds.
 */
package com.welmeto.app.ui.activity.presenter

import com.pelvovel.repository.bean.circle.GiftCardOrderDetailB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.GiftCardDetailActivity

class GiftCardDetailPresenter : BasePresenter<GiftCardDetailActivity>() {
    fun getGiftCardOrderDetail(orderNo: String) {
        RepositoryFactory.remote().circle()
            .getGiftCardOrderDetail(orderNo)
            .subscribe(object : OnRequestObserver<GiftCardOrderDetailB>(mView) {
                override fun onSucceed(result: GiftCardOrderDetailB?): Boolean {
                    return true
                }
            })
    }

    fun refund(cardId: String) {
        // The body carries the card id plus from, set to the string "1". On success the view's
        // refundSuccess is called and true is returned.
        val body = RequestBodyHelper()
            .addRaw("cardId", cardId)
            .addRaw("from", "1")
            .builder()
        RepositoryFactory.remote().circle()
            .giftCardRefund(body)
            .subscribe(object : OnRequestObserver<String>(mView) {
                override fun onSucceed(result: String?): Boolean {
                    mView?.refundSuccess()
                    return true
                }
            })
    }
}
