/*
 * Re-authorizes an expired WeChat login. A dialog asks the user to re-authorize, the share SDK
 * fetches the WeChat profile, and the profile fields are mapped into a login request. A successful
 * server reply is stored through UserCenter. Everything runs against the current activity, which
 * must be a BaseViewActivity for the login call's observer.
 */
package com.welmeto.app.utils

import android.app.Activity
import android.util.Log
import com.orhanobut.logger.Logger
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.pelvovel.pushsdk.PushCenter
import com.pelvovel.repository.bean.base.UserB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.toastFail
import com.welmeto.app.AppData
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.view.dialog.SingleBtnDialog

object PaymentHelper {

    fun weixinAuth() {
        // Does nothing when no activity is current. The dialog's button dismisses the dialog
        // before authorization starts.
        AppData.currentActivity?.let { activity ->
            val dlg = SingleBtnDialog()
            dlg.transmit("提示", "你的微信登录已过期，请重新授权一次微信登录，以保证你正常使用账号")
            dlg.setButtonClick("重新授权登录") {
                it.dismiss()
                openWeixinAuth(activity)
            }
            dlg.show(activity)
        }
    }

    /**
     * 重新获取微信授权信息并登录
     */
    private fun openWeixinAuth(context: Activity) {
        // Results arrive through this listener. Error and cancel only show a toast, so only
        // onComplete goes on to login.
        UMShareAPI.get(context).getPlatformInfo(context, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
            override fun onStart(platform: SHARE_MEDIA) {
                Logger.d("onStart ${platform.name}")
            }

            override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>) {
                // 只记录返回的字段名，不记录授权令牌
                Log.e("wxauth", data.keys.toString())

                // The 'openid' entry feeds uid and the 'uid' entry feeds unionid. Both are forced
                // non-null at the login call, so a reply lacking either one throws there.
                val uid = data["openid"]
                val unionid = data["uid"]
                val name = data["name"] ?: ""
                // A missing gender defaults to male; a value matching neither word is read as a
                // number, and a non-numeric one also defaults to male.
                val origin = data["gender"] ?: "male"
                // "female" 包含 "male"，需先判断女性
                val gender =
                    if (origin.contains("女") || origin.contains("female")) {
                        0
                    } else if (origin.contains("男") || origin.contains("male")) {
                        1
                    } else origin.toIntOrNull() ?: 1

                val icon = data["iconurl"] ?: ""
                Logger.d("uid=$unionid \nname=$name \nsex=$gender \niconurl=$icon \nopenid=$uid\n")

                login(uid!!, unionid!!, name, icon, gender, context)
            }

            override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
                toastFail(context, "失败：" + t.message)
            }

            override fun onCancel(platform: SHARE_MEDIA, action: Int) {
                toastFail(context, "取消登录")
            }
        })
    }

    private fun login(
        openid: String, unionid: String, name: String,
        avatar: String, gender: Int, context: Activity?
    ) {
        // Builds the login body from the profile fields, plus a fixed mobile_type "2" and the push
        // client id. The push client id is sent as an empty string when the push SDK has none.
        val request =
            RequestBodyHelper()
                .addRaw("openid", openid)
                .addRaw("unionid", unionid)
                .addRaw("name", name)
                .addRaw("avatar", avatar)
                .addRaw("gender", gender)
                .addRaw("mobile_type", "2")
                .addRaw("getui_token", PushCenter.cid ?: "")
                .builder()

        RepositoryFactory.remote().account()
            .login(request)
            .subscribe(object : OnRequestObserver<UserB>(context as BaseViewActivity) {
                override fun onSucceed(result: UserB?): Boolean {
                    UserCenter.logIn(result)
                    return true
                }
            })
    }
}
