/*
 * Persists an AppSharePreB as JSON in the "RedRing" preferences file and keeps boolean sign flags
 * in a separate RENEW_SIGN file. Reads either decode the stored JSON or store a fresh default
 * object, and saveShareStuff wraps edits in a read, change, write cycle.
 */
package com.welmeto.app.origin.center

import android.content.Context
import com.google.gson.Gson
import com.pelvovel.repository.bean.base.AppSharePreB
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_06
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.welmeto.app.AppData
import java.util.Date

object SharePreferenceCenter {
    val SHAREAPP = "share_app"

    private val RENEW_SIGN = "renew_sign"

    /*清空*/
    fun clearAppShare() {
        AppData.context.getSharedPreferences("RedRing", Context.MODE_PRIVATE).edit()
            .remove(SHAREAPP).apply()
    }

    private fun setAppShare(share: AppSharePreB) {
        AppData.context.getSharedPreferences("RedRing", Context.MODE_PRIVATE).edit()
                .putString(SHAREAPP, share.toJson()).apply()
    }

    fun getAppShare(): AppSharePreB {
        val shareString = AppData.context.getSharedPreferences("RedRing",
                Context.MODE_PRIVATE).getString(SHAREAPP, "")!!
        // An empty string means nothing is stored yet, so a default object is written back before
        // it is returned.
        return if (shareString.isEmpty()) {
            val share = AppSharePreB()
            setAppShare(share)
            share
        } else {
            Gson().fromJson(shareString, AppSharePreB::class.java)
        }
    }

    /**
     * The lambda mutates the decoded object in place and the whole object is then re-serialized,
     * so edits to objects returned by getAppShare are kept only when made through here.
     */
    fun saveShareStuff(fn: (AppSharePreB) -> Unit) {
        val share = getAppShare()
        fn(share)
        setAppShare(share)
    }

    /**
     * The key joins gid, the current user's uid and the current time formatted with
     * DATE_FORMAT_TYPE_06, so a flag counts only while that formatted string is unchanged; stored
     * user info is required, since the !! throws on null.
     */
    fun isSignInForReNew(gid: Int): Boolean {
        return AppData.context.getSharedPreferences(RENEW_SIGN,
                Context.MODE_PRIVATE).getBoolean("$gid${UserCenter.getUserInfo()!!.uid}${second2TimeFormat(Date().time / 1000, DATE_FORMAT_TYPE_06)}", false)
    }

    fun signInForReNew(gid: Int) {
        AppData.context.getSharedPreferences(RENEW_SIGN,
                Context.MODE_PRIVATE).edit()
                .putBoolean("$gid${UserCenter.getUserInfo()!!.uid}${second2TimeFormat(Date().time / 1000, DATE_FORMAT_TYPE_06)}", true).apply()
    }

    fun clearSignForReNew() {
        AppData.context.getSharedPreferences(RENEW_SIGN,
                Context.MODE_PRIVATE).edit().clear().apply()
    }
}
