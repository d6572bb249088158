/*
 * Drives the forgot-password and set-password phone verification flows. It validates input, builds
 * request bodies with RequestBodyHelper, calls the account repository, and reports back to
 * ForgetPwdActivity through toasts, a countdown start or a page jump. The three methods that send
 * or confirm a code all gate on one shared key, "sendPhoneCode", in combineDisposable. Each
 * registers its subscription under that key in onStart, so a later call checks that key with
 * isDisposable before it sends anything. onDestroy disposes the combined requests when the
 * observed lifecycle is destroyed.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.ForgetPwdActivity
import io.reactivex.disposables.Disposable

class ForgetPwdPresenter : BasePresenter<ForgetPwdActivity>(), LifecycleObserver {
    /**
     * Tracks in-flight subscriptions by string key. The methods below check a key with
     * isDisposable before subscribing and register the new Disposable under that key.
     */
    private val combineDisposable: CombineDisposable = CombineDisposable()

    fun sendPhoneCode(mobile: String, imageCode: String, mobilePrefix: String) {
        // The helper returns true when input is missing, after it has already shown a toast, so
        // true means stop here.
        if (checkInput4GetVerifyCode(mobile, imageCode)) {
            return
        }
        // Proceeds only when isDisposable reports true for the shared key. onStart below registers
        // that key for this request, and the two set-password requests register the same key.
        if (!combineDisposable.isDisposable("sendPhoneCode")) {
            return
        }
        val requestBody = RequestBodyHelper()
                .addRaw("mobile", mobile)
                .addRaw("code", imageCode)
                .addRaw("mobilePrefix", mobilePrefix)
                .builder()
        RepositoryFactory.remote().account()
                .getVerifyCode4ForgetPwd(requestBody)
                .subscribe(object : OnRequestObserver<String>(getMView()) {
                    override fun onStart(d: Disposable) {
                        combineDisposable.addDisposable("sendPhoneCode", d)
                    }

                    // Starts the resend countdown on the view, then leaves the return value to the
                    // base observer.
                    override fun onSucceed(result: String?): Boolean {
                        mView?.startCountDown()
                        return super.onSucceed(result)
                    }
                })
    }

    /**
     * 检查是否已输入手机号和图形验证码
     */
    private fun checkInput4GetVerifyCode(mobile: String, code: String): Boolean {
        // Mobile is checked first, so when both fields are empty only the phone-number prompt is
        // shown.
        when {
            mobile.isEmpty() -> {
                mView?.showToastFail("请输入手机号")
                return true
            }
            code.isEmpty() -> {
                mView?.showToastFail("请输入图形验证码")
                return true
            }
            else -> return false
        }
    }

    /**
     * Validates the mobile and the SMS code, then posts them for verification. On success both
     * values go to the next page.
     */
    fun submit(mobile: String, phoneCode: String) {
        if (checkAllInput(mobile, phoneCode)) {
            return
        }
        val requestBody = RequestBodyHelper()
                .addRaw("mobile", mobile)
                .addRaw("code", phoneCode)
                .builder()
        RepositoryFactory.remote().account()
                .verify4ForgetPwd(requestBody)
                .subscribe(object : OnRequestObserver<String>(getMView()) {
                    override fun onSucceed(result: String?): Boolean {
                        mView?.jumpToNextPage(mobile, phoneCode)
                        return true
                    }

                    // Shows the failure message as a toast and returns true, as onSucceed does.
                    override fun onFailure(message: String?, code: String): Boolean {
                        mView?.showToastFail(message!!)
                        return true
                    }
                })
    }

    private fun checkAllInput(mobile: String, phoneCode: String): Boolean {
        when {
            mobile.isEmpty() -> {
                mView?.showToastFail("请输入手机号")
                return true
            }
            phoneCode.isEmpty() -> {
                mView?.showToastFail("请输入手机验证码")
                return true
            }
            else -> return false
        }
    }

    /**
     * Fetches the account's phone number and passes the result, typed as nullable, straight to the
     * view.
     */
    fun getPhoneNumber() {
        RepositoryFactory.remote().account().getPhoneNumber()
                .subscribe(object : OnRequestObserver<String>(mView) {
                    override fun onSucceed(result: String?): Boolean {
                        mView?.setPhoneNumber(result)
                        return true
                    }
                })
    }

    /**
     * Sends only the image code, with no mobile, and shares the "sendPhoneCode" gate, so it is
     * blocked by the same key that sendPhoneCode registers. Its observer is built without the view
     * argument that the other observers here receive.
     */
    fun sendPhoneCodeBySetPwd(imgCode: String) {
        if (imgCode.isEmpty()) {
            mView?.showToastFail("请输入图形验证码")
        } else if (!combineDisposable.isDisposable("sendPhoneCode")) {
            return
        } else {
            val requestBody = RequestBodyHelper()
                    .addRaw("code", imgCode)
                    .builder()
            RepositoryFactory.remote().account()
                    .sendPhoneCodeBySetPwd(requestBody)
                    .subscribe(object : OnRequestObserver<String>() {
                        override fun onStart(d: Disposable) {
                            combineDisposable.addDisposable("sendPhoneCode", d)
                        }

                        override fun onSucceed(result: String?): Boolean {
                            mView?.startCountDown()
                            return super.onSucceed(result)
                        }
                    })
        }
    }

    /**
     * Uses the same "sendPhoneCode" gate as code sending. On success it passes an empty mobile to
     * jumpToNextPage along with the code.
     */
    fun confirmPhoneCodeBySetPwd(phoneCode: String) {
        if (phoneCode.isEmpty()) {
            mView?.showToastFail("请输入短信验证码")
        } else if (!combineDisposable.isDisposable("sendPhoneCode")) {
            return
        } else {
            val requestBody = RequestBodyHelper()
                    .addRaw("code", phoneCode)
                    .builder()
            RepositoryFactory.remote().account()
                    .confirmPhoneCodeBySetPwd(requestBody)
                    .subscribe(object : OnRequestObserver<String>(mView) {
                        override fun onSucceed(result: String?): Boolean {
                            mView?.jumpToNextPage("", phoneCode)
                            return true
                        }

                        override fun onFailure(message: String?, code: String): Boolean {
                            mView?.showToastFail(message!!)
                            return true
                        }

                        override fun onStart(d: Disposable) {
                            combineDisposable.addDisposable("sendPhoneCode", d)
                        }
                    })
        }
    }


    /**
     * Runs on the ON_DESTROY event of the lifecycle this presenter observes and disposes the keyed
     * subscriptions.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }
}
