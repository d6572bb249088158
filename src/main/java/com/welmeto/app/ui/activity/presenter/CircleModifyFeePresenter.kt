/*
 * Sends single circle setting changes to the server and reports the outcome to the fee settings
 * screen. Each method builds a raw request body holding gid and one value, sends it through the
 * remote circle repository, and on success passes the value it sent to the matching refresh method
 * on the view. The gift card, daily price and renewal type methods also override onFail to send
 * the opposite value to the view. refreshForbiddenJoin reacts only to success. Every view call
 * goes through getMView()?., so it is skipped when no view is returned.
 */
package com.welmeto.app.ui.activity.presenter

import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.CircleModifyFeeActivity

class CircleModifyFeePresenter : BasePresenter<CircleModifyFeeActivity>() {
  fun refreshForbiddenJoin(isDisplay: Int, gid: Int) {
    RequestBodyHelper()
      .addRaw("gid", gid)
      .addRaw("isDisplay", isDisplay)
      .builder()
      .let {
        RepositoryFactory.remote()
          .circle()
          .forbiddenNewJoin(it)
          .subscribe(object : OnRequestObserver<String?>() {
            override fun onSucceed(result: String?): Boolean {
              // The view gets back the same isDisplay int that was sent, unchanged.
              getMView()?.refreshForbiddenJoin(isDisplay)
              return super.onSucceed(result)
            }
          })
      }
  }

  fun refreshGiftCardStatusInCircle(gid: Int, canBuyGiftCard: Boolean) {
    RequestBodyHelper()
      .addRaw("gid", gid)
      .addRaw("status", if (canBuyGiftCard) 1 else 0)
      .builder()
      .let {
        RepositoryFactory.remote()
          .circle()
          .setCanBuyGiftCardInCircle(it)
          .subscribe(object : OnRequestObserver<String?>() {
            override fun onSucceed(result: String?): Boolean {
              getMView()?.refreshCanBuyGiftCard(canBuyGiftCard)
              return super.onSucceed(result)
            }

            override fun onFail(message: String?) {
              super.onFail(message)
              // On failure the view is given the negation of the requested value.
              getMView()?.refreshCanBuyGiftCard(!canBuyGiftCard)
            }
          })
      }
  }

  fun refreshShowDailyPriceInCircle(gid: Int, showDailyPrice: Boolean) {
    RequestBodyHelper()
      .addRaw("gid", gid)
      .addRaw("displayDailyPrices", if (showDailyPrice) 1 else 0)
      .builder()
      .let {
        RepositoryFactory.remote()
          .circle()
          .setShowDailyPriceInCircle(it)
          .subscribe(object : OnRequestObserver<String?>() {
            override fun onSucceed(result: String?): Boolean {
              getMView()?.refreshShowDailyPrice(showDailyPrice)
              return super.onSucceed(result)
            }

            override fun onFail(message: String?) {
              super.onFail(message)
              getMView()?.refreshShowDailyPrice(!showDailyPrice)
            }
          })
      }
  }

  fun changeRenewalType(gid: Int, renewalType: Int) {
    RequestBodyHelper()
      .addRaw("gid", gid)
      .addRaw("status", renewalType.toString())
      .builder()
      .let {
        RepositoryFactory.remote()
          .circle()
          .changeRenewalType(it)
          .subscribe(object : OnRequestObserver<String?>() {
            override fun onSucceed(result: String?): Boolean {
              getMView()?.refreshRenewalType(renewalType)
              return super.onSucceed(result)
            }

            override fun onFail(message: String?) {
              super.onFail(message)
              // Only 1 maps to 0; any other value maps to 1. For example, a failed request for 0
              // or for 2 both pass 1 to the view.
              getMView()?.refreshRenewalType(if (renewalType == 1) 0 else 1)
            }
          })
      }
  }
}
