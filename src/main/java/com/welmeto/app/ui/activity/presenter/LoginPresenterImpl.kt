/*
 * Completes a login from third-party account details (openid, unionid, name, avatar, gender) and
 * then loads the user's profile. login posts these fields, together with the push client id, to
 * the remote account repository. On success the user goes into UserCenter and getUserInfo runs; it
 * stores the profile and calls the view's loginSuccess, or shows a failure toast when the profile
 * is null. As a lifecycle observer, the presenter disposes its CombineDisposable on ON_DESTROY.
 */
package com.welmeto.app.ui.activity.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.pelvovel.pushsdk.PushCenter
import com.pelvovel.repository.bean.base.UserB
import com.pelvovel.repository.bean.me.UserInfoB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.BasePresenter
import com.welmeto.app.ui.activity.LoginActivity

/**
 * 登录 function
 *
 */
class LoginPresenterImpl : BasePresenter<LoginActivity>(), LifecycleObserver {

    private val combineDisposable = CombineDisposable()

    /**
     * 登录
     */
    fun login(openid: String, unionid: String, name: String, avatar: String, gender: Int) {
        // gender is added as an Int and the other fields as strings; getui_token becomes an empty
        // string when PushCenter.cid is null.
        val requestBody = RequestBodyHelper().addRaw("openid", openid)
            .addRaw("unionid", unionid)
            .addRaw("name", name)
            .addRaw("avatar", avatar)
            .addRaw("gender", gender)
            .addRaw("mobile_type", "2")
            .addRaw("getui_token", PushCenter.cid ?: "").builder()
        RepositoryFactory.remote().account().login(requestBody).subscribe(object : OnRequestObserver<UserB>() {
            override fun onSucceed(result: UserB?): Boolean {
                UserCenter.logIn(result)
                // The profile fetch starts only after the user has been stored in UserCenter.
                getUserInfo()
                return true
            }
        })
    }

    fun getUserInfo() {
        RepositoryFactory.remote().account().getUserInfo().subscribe(
            object : OnRequestObserver<UserInfoB>(mView) {
                override fun onSucceed(result: UserInfoB?): Boolean {
                    // A non-null profile is saved before loginSuccess is called, so the view can
                    // read it from UserCenter.
                    result?.let {
                        UserCenter.setUserInfo(it)
                        mView?.loginSuccess()
                    } ?: mView?.showToastFail("获取用户信息失败")
                    return true
                }
            })
    }

    /**
     * Runs at ON_DESTROY of any owner this presenter is registered with as an observer.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        combineDisposable.dispose()
    }

}
