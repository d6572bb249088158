/*
 * Fronts the local account repository for the logged-in UserB and its UserInfoB, and pairs login
 * and logout with analytics profile calls. logOut clears the stored session state, including
 * SharePreferenceCenter's sign flags, and then optionally opens the login page and closes the
 * other activities.
 */
package com.welmeto.app.origin.center

import com.jh.qiniuplayer.util.GlobalAudioPlayer
import com.umeng.analytics.MobclickAgent
import com.pelvovel.repository.bean.base.UserB
import com.pelvovel.repository.bean.me.UserInfoB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.repository.local.LocalAccountRepository
import com.welmeto.app.AppData
import com.welmeto.app.R
import com.welmeto.app.utils.UIHelper
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

object UserCenter {
    private val accountRepository : LocalAccountRepository by lazy {
        RepositoryFactory.local().accountRepository()
    }

    fun getUser() = accountRepository.getUser()

    @get:JvmName("user")
    val user get() = getUser()

    /**
     * Loads, mutates and writes back the user; with no stored user the lambda is skipped and null
     * is still passed to setUser.
     */
    fun saveUser(fn: UserB.() -> Unit) {
        val user = getUser()
        user?.apply {
            fn(this)
        }
        accountRepository.setUser(user)
    }

    /*登录*/
    fun logIn(user: UserB?) {
        MobclickAgent.onProfileSignIn(user!!.id)
        accountRepository.setUser(user)
    }

    /*注销*/
    fun logOut(needJump : Boolean = true) {
        accountRepository.clearUser()
        MobclickAgent.onProfileSignOff()
        RepositoryFactory.local().accountRepository().saveLastNoticeTime(0)
        clearUserInfo()
        SharePreferenceCenter.clearSignForReNew()
        GlobalAudioPlayer.mInstance.clearVoice()
        // The login page is started first, and the other activities are closed 300 ms later from
        // the RxJava timer, which runs on the computation scheduler.
        if (needJump){
            jumpToLoginPage()
            //延迟关闭除登录页外的所有页面
            Observable.timer(300, TimeUnit.MILLISECONDS).subscribe {
                AppData.closeActivityExceptLogin()
            }
        }
    }

    /*判断是否登录*/
    fun isLogin(): Boolean = accountRepository.isLogin()

    /*清空用户信息*/
    fun clearUserInfo() {
        accountRepository.clearUserInfo()
    }

    /*存储用户信息*/
    fun setUserInfo(user: UserInfoB) {
        accountRepository.setUserInfo(user)
    }

    /*获取用户信息*/
    fun getUserInfo(): UserInfoB? {
        return accountRepository.getUserInfo()
    }

    @get:JvmName("userInfo")
    val userInfo get() = getUserInfo()

    /*存储可变化的参数*/
    fun saveVariable(fn: UserInfoB.() -> Unit) {
        val userInfoB = getUserInfo()
        if (userInfoB != null) {
            fn(userInfoB)
        }
        setUserInfo(userInfoB!!)
    }

    /**
     * 进入登录页
     */
    fun jumpToLoginPage() {
        // Nothing happens when there is no current activity; the bottom slide-in animation is
        // applied to the activity that launched the login page.
        val currentActivity = AppData.currentActivity
        currentActivity?.apply {
            UIHelper.gotoLoginActivity(this)
        }
        currentActivity?.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.noting)
    }
}
