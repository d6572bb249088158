/*
 * Runs a two-step bank card binding. sendPhoneCode asks the server for a verification code and
 * stores the returned ref. bindBankcard then sends the card number, mobile, entered code and that
 * stored ref. Because the ref is shared state, bindBankcard relies on an earlier successful
 * sendPhoneCode; until then an empty string is sent.
 */
package com.welmeto.app.ui.activity.presenter

import com.pelvovel.repository.bean.me.BindBankcardPhonecodeB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.BindBankcardActivity
import io.reactivex.disposables.Disposable

class BindBankcardPresenter : BasePresenter<BindBankcardActivity>() {

    private val combineDisposable = CombineDisposable()
    private var phoneCodeRef: String = ""

    fun sendPhoneCode(cardNo: String, phoneNum: String) {
        // The request is skipped when combineDisposable reports false for this key.
        if (!combineDisposable.isDisposable("sendPhoneCode")) return

        RepositoryFactory.remote().account().getVerifyCode4BindBankcard(cardNo, phoneNum)
            .subscribe(object : OnRequestObserver<BindBankcardPhonecodeB>(mView) {
                override fun onStart(d: Disposable) {
                    combineDisposable.addDisposable("sendPhoneCode", d)
                }

                override fun onSucceed(result: BindBankcardPhonecodeB?): Boolean {
                    // A missing result or ref stores an empty string, replacing any ref kept from
                    // an earlier send.
                    phoneCodeRef = result?.ref ?: ""
                    // The view's countdown starts only after the server answers with success.
                    mView?.startCountDown()
                    return super.onSucceed(result)
                }
            })
    }

    fun bindBankcard(cardNo: String, mobile: String, code: String) {
        val body = RequestBodyHelper()
            .addRaw("cardNo", cardNo)
            .addRaw("mobile", mobile)
            .addRaw("code", code)
            .addRaw("ref", phoneCodeRef)
            .builder()

        RepositoryFactory.remote().account().bindBankcard(body)
            .subscribe(object : OnRequestObserver<String>(mView) {
                override fun onStart(d: Disposable) {
                    combineDisposable.addDisposable("sendPhoneCode", d)
                }

                override fun onSucceed(result: String?): Boolean {
                    mView?.bindBankcardSuccess()
                    return super.onSucceed(result)
                }
            })
    }
}
