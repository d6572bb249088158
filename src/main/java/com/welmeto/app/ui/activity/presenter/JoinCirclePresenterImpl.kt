/*
 * Handles the join-circle screen. A free join is posted straight to the circle repository. Paid
 * joins and renewals instead build a request body, keep it in lastPayRequest, and open the
 * payment-type selection screen with that body serialized as JSON. The retry methods resend the
 * stored body with failed set to 1, so they do nothing until joinCircle4Pay or renewCircle has
 * run. Fee tips and join details are fetched and handed to JoinCircleActivity, combineDisposable
 * keys their subscriptions, and onDestroy disposes it.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.bean.FeeTipsB
import com.pelvovel.repository.bean.Order4PayB
import com.pelvovel.repository.bean.circle.JoinCircleInfoB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.toJson
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.JoinCircleActivity
import com.welmeto.app.ui.activity.PaymentTypeSelectActivity.PaymentType
import com.welmeto.app.utils.UIHelper
import io.reactivex.disposables.Disposable

/**
 * 入圈详情界面
 */
class JoinCirclePresenterImpl : BasePresenter<JoinCircleActivity>() {

    /**
     * Keys subscriptions by name. Only getFeeTips checks its key before subscribing;
     * getJoinCircleInfo registers under its key without checking it.
     */
    private val combineDisposable = CombineDisposable()

    /**
     * 加入圈子
     */
    fun joinCircle4Free(gid: Int, tvJoin: PrimaryButtonView, inviterUid: String, auditContent: String?, auditImage: String?) {
        val helper = RequestBodyHelper()
                .addRaw("id", gid)
                .addRaw("inviter", inviterUid)
                .addRaw("isNew", 1)
        // remark and pic are added only when non-null, so an empty string is still sent. For
        // example, auditContent null and auditImage "a.png" yields a body with id, inviter, isNew
        // and pic.
        if (null != auditContent) {
            helper.addRaw("remark", auditContent)
        }
        if (null != auditImage) {
            helper.addRaw("pic", auditImage)
        }
        RepositoryFactory.remote().circle()
                .joinCircle(helper.builder())
                .subscribe(object : OnRequestObserver<Order4PayB>(tvJoin) {
                    override fun onSucceed(result: Order4PayB?): Boolean {
                        mView?.jumpToCircleDetail()
                        return super.onSucceed(result)
                    }
                })
    }

    /**
     * Shared by joinCircle4Pay and renewCircle, so each retry method resends whichever body was
     * stored last, whatever payment type that retry passes.
     */
    private var lastPayRequest: RequestBodyHelper? = null
    /**
     * 入圈支付
     */
    fun joinCircle4Pay(gid: Int, tvJoin: PrimaryButtonView, inviterUid: String, auditContent: String?, auditImage: String?, couponNo: String?, amount: String) {
        val helper = RequestBodyHelper()
                .addRaw("id", gid)
                .addRaw("from", 1)
                .addRaw("inviter", inviterUid)
                .addRaw("isNew", 1)
                .addRaw("jisuApp", 1)
        if (null != auditContent) {
            helper.addRaw("remark", auditContent)
        }
        if (null != auditImage) {
            helper.addRaw("pic", auditImage)
        }
        if (null != couponNo) {
            helper.addRaw("couponNo", couponNo)
        }
        // Stored before navigating so that retryJoinCircle4Pay can reuse the same fields.
        lastPayRequest = helper
        // Serializes the raw JSON map with toJson. A null map or a null toJson result both give an
        // empty string.
        val orderJson = if (helper.getMRawJson() != null) helper.getMRawJson()
                ?.toJson()
                ?: "" else ""
        // The last argument is true only when the view and its circleInfoB are non-null and
        // isWeixinMerchantId equals 0. A null anywhere makes the comparison false.
        UIHelper.gotoPaymentTypeSelectActivity(
                mView!!,
                PaymentType.JOIN_CIRCLE,
                amount,
                orderJson, mView?.circleInfoB?.isWeixinMerchantId == 0
        )
    }

    /**
     * 重新发起支付
     */
    fun retryJoinCircle4Pay(amount: String) {
        if (null == lastPayRequest) {
            return
        }
        // Adds failed, set to 1, to the stored body before it is serialized again.
        lastPayRequest!!.addRaw("failed", 1)
        val orderJson = if (lastPayRequest!!.getMRawJson() != null) lastPayRequest?.getMRawJson()
                ?.toJson()
                ?: "" else ""
        UIHelper.gotoPaymentTypeSelectActivity(
                mView!!,
                PaymentType.JOIN_CIRCLE,
                amount,
                orderJson, mView?.circleInfoB?.isWeixinMerchantId == 0
        )
    }

    /**
     * 获取入圈费用提示信息
     */
    fun getFeeTips(gid: Int, isRecharge: Int, tvJoin: PrimaryButtonView, needApply: Boolean) {
        // Skips the request while isDisposable is false for "getFeeTips". onStart registers each
        // new subscription under that key.
        if (!combineDisposable.isDisposable("getFeeTips")) {
            return
        }
        RepositoryFactory.remote().circle()
                .getFeeTips(gid, isRecharge)
                .subscribe(object : OnRequestObserver<FeeTipsB>(tvJoin) {
                    override fun onSucceed(result: FeeTipsB?): Boolean {
                        mView?.showJoinCircleDialog(result!!, needApply)
                        return true
                    }

                    override fun onStart(d: Disposable) {
                        combineDisposable.addDisposable("getFeeTips", d)
                    }
                })
    }

    /**
     * 获取入圈详情
     */
    fun getJoinCircleInfo(gid: Int, couponNo: String?) {
        RepositoryFactory.remote().circle()
                .getJoinCircleDetail(gid, couponNo)
                .subscribe(object : OnRequestObserver<JoinCircleInfoB>() {
                    override fun onSucceed(result: JoinCircleInfoB?): Boolean {
                        mView?.setJoinCircleInfo(result!!)
                        return true
                    }

                    override fun onStart(d: Disposable) {
                        super.onStart(d)
                        combineDisposable.addDisposable("getJoinCircleInfo", d)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        mView?.endRefreshAnimation()
                    }
                })
    }

    /**
     * 续费圈子，纯续费
     */
    fun renewCircle(gid: Int, btn_join: PrimaryButtonView, amount: String) {
        // The renewal body has only id, from and jisuApp, with no inviter, audit fields or coupon.
        val helper = RequestBodyHelper()
                .addRaw("id", gid)
                .addRaw("from", 1)
                .addRaw("jisuApp", 1)
        // Overwrites any body kept from joinCircle4Pay, so retryRenewCircle resends this one.
        lastPayRequest = helper

        val orderJson = if (helper.getMRawJson() != null) helper.getMRawJson()?.toJson() ?: ""
        else ""
        UIHelper.gotoPaymentTypeSelectActivity(
                mView!!,
                PaymentType.RENEW_CIRCLE,
                amount,
                orderJson,
                mView?.circleInfoB?.isWeixinMerchantId == 0
        )
    }

    /**
     * 续费圈子，纯续费，重试支付
     */
    fun retryRenewCircle(amount: String) {
        if (null == lastPayRequest) {
            return
        }
        lastPayRequest!!.addRaw("failed", 1)
        val orderJson = if (lastPayRequest!!.getMRawJson() != null) lastPayRequest?.getMRawJson()
                ?.toJson()
                ?: "" else ""
        UIHelper.gotoPaymentTypeSelectActivity(
                mView!!,
                PaymentType.RENEW_CIRCLE,
                amount,
                orderJson,
                mView?.circleInfoB?.isWeixinMerchantId == 0
        )
    }

    /**
     * Disposes the keyed subscriptions when an ON_DESTROY event is delivered to this method.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }

}
