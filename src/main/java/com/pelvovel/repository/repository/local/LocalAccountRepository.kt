/*
 * Declares the local store for the signed-in account: the login user, its fuller profile and the
 * last notice time, each read and written separately.
 */
package com.pelvovel.repository.repository.local

import com.pelvovel.repository.bean.base.UserB
import com.pelvovel.repository.bean.me.UserInfoB

interface LocalAccountRepository {
    fun getUser(): UserB?
    fun isLogin(): Boolean
    fun setUser(user: UserB?)
    fun clearUser()
    fun clearUserInfo()
    fun setUserInfo(user: UserInfoB)
    fun getUserInfo(): UserInfoB?

    fun getLastNoticeTime(): Long
    fun saveLastNoticeTime(lastTime: Long)
}
