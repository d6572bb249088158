/*
 * Loads renewal and circle details for the renewal screen and starts a circle renewal by opening
 * the payment type selection screen with a JSON request body. RenewCircle builds that body and
 * keeps its helper in lastPayRequest. retryRenewCircle reuses that helper with failed set to 1, so
 * it does nothing until RenewCircle has run once. combineDisposable is disposed on ON_DESTROY,
 * which fires only if the presenter is added as an observer of the owner's lifecycle.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.circle.RenewInfoB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.toJson
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.CircleRenewalNowActivity
import com.welmeto.app.ui.activity.PaymentTypeSelectActivity
import com.welmeto.app.utils.UIHelper

class CircleRenewalNewPresenter : BasePresenter<CircleRenewalNowActivity>(), LifecycleObserver {
  private val combineDisposable by lazy { CombineDisposable() }

  /**
   * 最后一次支付时的请求提交数据
   */
  private var lastPayRequest: RequestBodyHelper? = null

  /**
   * 获取续费信息
   */
  fun getRenewInfo(gid: Int) {
    RepositoryFactory.remote()
      .circle()
      .getRenewInfo(gid, 1)
      .subscribe(object : OnRequestObserver<RenewInfoB>(getMView()) {
        override fun onSucceed(result: RenewInfoB?): Boolean {
          // result!! throws if the response has no body.
          getMView()?.initRenewInfo(result!!)
          return true
        }
      })
  }


  /**
   * 续费圈子 - 跳转支付方式选择页面
   */
  fun RenewCircle(gid: Int) {
    // Returns without doing anything when isDisposable reports false for the "RenewCircle" key.
    if (!combineDisposable.isDisposable("RenewCircle")) {
      return
    }
    val rawJson = RequestBodyHelper()
      .addRaw("id", gid)
      .addRaw("from", 1)
      .addRaw("jisuApp", 1).also { lastPayRequest = it }
      .getMRawJson()?.toJson() ?: ""

    UIHelper.gotoPaymentTypeSelectActivity(
      getMView()!!,
      PaymentTypeSelectActivity.PaymentType.RENEW_CIRCLE,
      getMView()?.circleInfo?.renewFee.toString(),
      rawJson,
      getMView()?.renewInfo?.isWeixinMerchantId == 0
    )
  }

  fun retryRenewCircle() {
    val request = lastPayRequest ?: return
    // This changes the stored helper itself, so failed stays in the body for every later retry.
    request.addRaw("failed", 1)
    val rawJson = request.getMRawJson()?.toJson() ?: ""
    UIHelper.gotoPaymentTypeSelectActivity(
      getMView()!!,
      PaymentTypeSelectActivity.PaymentType.RENEW_CIRCLE,
      getMView()?.circleInfo?.renewFee.toString(),
      rawJson,
      getMView()?.renewInfo?.isWeixinMerchantId == 0
    )
  }

  /**
   * 获取圈子详情
   */
  fun getCircleInfo(gid: Int) {
    RepositoryFactory.remote()
      .circle()
      .getCircleInfo(gid)
      .subscribe(object : OnRequestObserver<CircleInfoB>(getMView()) {
        override fun onSucceed(result: CircleInfoB?): Boolean {
          getMView()?.refreshExpireTime(result!!)
          return super.onSucceed(result)
        }
      })
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  fun onDestroy(owner: LifecycleOwner) {
    combineDisposable.dispose()
  }
}
