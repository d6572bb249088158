/*
 * Keeps the account state in the app's private SharedPreferences file "RedRing". The user and the
 * user info are stored as JSON strings, and the last notice time as a long. Getters treat an
 * absent or empty string as null and otherwise parse it with a new Gson. Setters write with apply,
 * so the in-memory value changes at once and the disk write follows in the background. One lazily
 * built instance is shared through the companion object.
 */
package com.pelvovel.repository.repository.local.impl

import android.content.Context
import android.text.TextUtils

import com.google.gson.Gson
import com.pelvovel.repository.bean.base.UserB
import com.pelvovel.repository.bean.me.UserInfoB
import com.pelvovel.repository.repository.local.LocalAccountRepository
import com.pelvovel.universalib.OriginAppData

class LocalAccountRepositoryImpl private constructor() : LocalAccountRepository {
    private val SHARE_USER = "share_user"
    private val SHARE_USER_INFO = "share_user_info"

    private val USER_LAST_NOTICE_TIME = "user_last_notice_time"

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first callers get the same object;
         * the private constructor leaves this as the only way to obtain one.
         */
        val instance: LocalAccountRepositoryImpl by lazy {
            LocalAccountRepositoryImpl()
        }
    }

    override fun getUser(): UserB? {
        val json = OriginAppData.context.getSharedPreferences("RedRing", Context.MODE_PRIVATE)
                .getString(SHARE_USER, "")
        // The "" default covers a missing key, and isEmpty also catches a stored empty string, so
        // both return null without calling Gson.
        return if (TextUtils.isEmpty(json)) {
            null
        } else {
            Gson().fromJson<UserB>(json, UserB::class.java)
        }
    }

    /**
     * Login state is only whether user JSON is stored, so clearUser or setUser(null) logs out
     * locally; the user info entry is not consulted.
     */
    override fun isLogin(): Boolean {
        return getUser() != null
    }

    /**
     * A null user puts a null string, which SharedPreferences treats as removing the key, the same
     * effect as clearUser.
     */
    override fun setUser(user: UserB?) {
        OriginAppData.context.getSharedPreferences("RedRing", Context.MODE_PRIVATE)
                .edit()
                .putString(SHARE_USER, user?.toJson())
                .apply()
    }

    override fun clearUser() {
        OriginAppData.context.getSharedPreferences("RedRing", Context.MODE_PRIVATE)
                .edit()
                .remove(SHARE_USER)
                .apply()
    }

    override fun clearUserInfo() {
        OriginAppData.context.getSharedPreferences("RedRing", Context.MODE_PRIVATE)
                .edit()
                .remove(SHARE_USER_INFO)
                .apply()
    }

    override fun setUserInfo(user: UserInfoB) {
        OriginAppData.context.getSharedPreferences("RedRing", Context.MODE_PRIVATE)
                .edit()
                .putString(SHARE_USER_INFO, user.toJson())
                .apply()
    }

    override fun getUserInfo(): UserInfoB? {
        val json = OriginAppData.context.getSharedPreferences("RedRing", Context.MODE_PRIVATE)
                .getString(SHARE_USER_INFO, "")
        return if (TextUtils.isEmpty(json)) null else Gson().fromJson<UserInfoB>(json, UserInfoB::class.java)
    }

    override fun getLastNoticeTime(): Long {
        return OriginAppData.context.getSharedPreferences("RedRing", Context.MODE_PRIVATE)
                .getLong(USER_LAST_NOTICE_TIME, 0)
    }

    override fun saveLastNoticeTime(lastTime: Long) {
        OriginAppData.context.getSharedPreferences("RedRing", Context.MODE_PRIVATE)
                .edit()
                .putLong(USER_LAST_NOTICE_TIME, lastTime)
                .apply()
    }
}
