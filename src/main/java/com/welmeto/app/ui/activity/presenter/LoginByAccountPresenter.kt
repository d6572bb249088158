/*
 * Logs in with a phone number and password, then fetches the user's profile. login checks that
 * both inputs are non-empty and posts the credentials to the remote account repository. On success
 * it stores the returned user in UserCenter and chains into getUserInfo, which stores the profile
 * and hands it to the view's loginSuccess.
 */
package com.welmeto.app.ui.activity.presenter

import com.pelvovel.pushsdk.PushCenter
import com.pelvovel.repository.bean.base.UserB
import com.pelvovel.repository.bean.me.UserInfoB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.LoginByAccountActivity

class LoginByAccountPresenter : BasePresenter<LoginByAccountActivity>() {

    fun login(phone: String, pwd: String, mobilePrefix: String) {
        // An empty phone or password ends with a failure toast and sends no request.
        if (phone.isEmpty()) {
            mView?.showToastFail("请输入手机号")
            return
        }
        if (pwd.isEmpty()) {
            mView?.showToastFail("请输入密码")
            return
        }

        // The password is sent in the code field, and getui_token is an empty string when
        // PushCenter.cid is null.
        val requestBody = RequestBodyHelper().addRaw("mobile", phone)
            .addRaw("mobilePrefix", mobilePrefix)
            .addRaw("code", pwd)
            .addRaw("mobile_type", "2")
            .addRaw("getui_token", PushCenter.cid ?: "")
            .builder()

        RepositoryFactory.remote().account().loginByAccount(requestBody).subscribe(
            object : OnRequestObserver<UserB>(mView) {
                override fun onSucceed(result: UserB?): Boolean {
                    // The user is stored before getUserInfo is called, so the profile request
                    // starts only after a successful login.
                    UserCenter.logIn(result)
                    getUserInfo()
                    return true
                }
            })
    }

    fun getUserInfo() {
        RepositoryFactory.remote().account().getUserInfo().subscribe(
            object : OnRequestObserver<UserInfoB>() {
                override fun onSucceed(result: UserInfoB?): Boolean {
                    // A null profile shows a failure toast instead of calling loginSuccess.
                    result?.let {
                        UserCenter.setUserInfo(it)
                        mView?.loginSuccess(it)
                    } ?: mView?.showToastFail("获取用户信息失败")
                    return true
                }
            })
    }
}
