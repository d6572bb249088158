/*
 * Holds push state shared across the SDK. This covers the vendor keys, the Getui client id written
 * by GetuiIntentService and a device token. It also holds the listener that ExtraPushActivity
 * calls when a notification is opened. init sets up Getui only, sending its debug log to Logcat
 * before calling initialize.
 */
package com.pelvovel.pushsdk

import android.app.Application
import android.content.Context
import android.util.Log
import com.igexin.sdk.IUserLoggerInterface
import com.igexin.sdk.PushManager
import com.pelvovel.pushsdk.bean.PushAppLinkB

object PushCenter {
    // 友盟推送的参数
    private const val UMENG_APPKEY = "YOUR_UMENG_APPKEY"
    private const val UMENG_MESSAGE_SECRECT = "YOUR_UMENG_MESSAGE_SECRET"
    private const val UMENG_APP_MASTER_SECRECT = "YOUR_UMENG_APP_MASTER_SECRET"

    // 小米 推送的参数
    private const val XIAOMI_PUSH_ID = "YOUR_XIAOMI_PUSH_ID"
    private const val XIAOMI_PUSH_KEY = "YOUR_XIAOMI_PUSH_KEY"

    // 魅族 推送的参数
    private const val MEIZU_PUSH_ID = "YOUR_MEIZU_PUSH_ID"
    private const val MEIZU_PUSH_KEY = "YOUR_MEIZU_PUSH_KEY"

    // OPPO 推送的参数
    private const val OPPO_PUSH_KEY = "YOUR_OPPO_PUSH_KEY"
    private const val OPPO_PUSH_SECRET = "YOUR_OPPO_PUSH_SECRET"

    //个推的ClientID
    var cid =""
    //友盟的Device Token
    var deivceToken =""

    /**
     * Set by the host app with the opening screen as Context; while null, opened notifications are
     * parsed and then dropped.
     */
    var onPushMsgListener:((Context,PushAppLinkB)-> Unit)? = null

    /**
     * 初始化个推推送
     */
    fun init(context: Application, channel:String ="uMeng"){
        //个推初始化
        PushManager.getInstance().setDebugLogger(context, object : IUserLoggerInterface {
            override fun log(string: String) {
                // All Getui debug output appears under the PUSH_LOG tag at info level.
                Log.i("PUSH_LOG", string)
            }
        })
        PushManager.getInstance().initialize(context)
    }
}
