/*
 * Specialises BaseObserver for NormalResponseB replies by routing on the string status. Statuses
 * 5, 6, 9 and 103 trigger fixed account actions and then stop. Statuses 1, 2 and 11 count as
 * success and go to onSucceedWithRep, then to onSucceed. Any other status goes to onFailure and
 * then to the inherited onFail. A hook returns true when it has handled the reply, which
 * suppresses the default toast.
 */
package com.welmeto.app.backend.observer

import com.pelvovel.repository.bean.base.NormalResponseB
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.origin.mvp.BaseView
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.AppData
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.utils.PaymentHelper
import com.welmeto.app.utils.UIHelper

abstract class OnRequestObserver<T> : BaseObserver<NormalResponseB<out T>> {

    constructor() {

    }

    constructor(mView: BaseView?) : super(mView) {

    }

    constructor(mView: PrimaryButtonView) : super(mView)


    final override fun onSuccess(result: NormalResponseB<out T>) {
        // These statuses are checked first and return early. For example, status "6" shows the
        // real-name toast, opens that activity and skips every hook.
        when (result.status) {
            "5" -> {
                toast("基于法规要求，进行下一步操作前，请先绑定手机号。")
                UIHelper.gotoBindPhoneFirstActivity(AppData.context)
                return
            }
            "6" -> {
                toast("根据最新法规要求，为了保障您的账号资金安全，请先完成实名认证。")
                UIHelper.gotoRealNameAuthActivity(AppData.context)
                return
            }
            "9" -> {
                UserCenter.logOut()
                return
            }
            "103" -> {
                PaymentHelper.weixinAuth()
                return
            }
        }

        if (result.status.equals("1") || result.status.equals("2") || result.status.equals("11")) {
            if (onSucceedWithRep(result)) return

            // onSucceed receives only result.data, which may be null. If it returns false,
            // result.info is shown as a success toast on the view, and nothing is shown when there
            // is no view.
            if (!onSucceed(result.data)) {

                view?.showToastSuccess(result.info!!)
            }

        } else {
            // For example, status "4" that onFailure leaves unhandled goes to onFail(result.info).
            // In this branch result.info must be non-null.
            if (!onFailure(result.info!!, result.status)) {
                onFail(result.info)
            }

        }
    }

    /*
    * 请求成功（status 为 1、2、11）时调用，返回 true 表示已自行处理
    * 子类不必须实现此方法
    * */

    protected open fun onSucceedWithRep(result: NormalResponseB<out T>) : Boolean {
        return false
    }

    /**
     * Receives only the payload. Return true to skip the default success toast.
     */
    protected open fun onSucceed(result: T?) : Boolean {
        return false
    }

    /*
    * 当服务端返回业务错误时，各种不同的业务逻辑子类，重写该方法，写自己特定业务错误的处理
    * 子类不必须实现此方法
    * code:服务端返回错误码，不同的业务逻辑错误码不同，子类根据特定的错误码，写自己的处理逻辑
    * message:服务端返回的消息
    * */

    protected open fun onFailure(message: String?, code: String): Boolean {
        return false
    }

}
