/*
 * Sets up the application process on start and keeps a stack of live activities that other code
 * uses to find, restyle or finish screens. onCreate stores the instance in the companion context
 * first, then registers lifecycle callbacks that push each created activity onto activityList and
 * remove it when destroyed, so the companion helpers see only activities created after that point.
 * It then creates storage folders and, when moreThanAWeek reports the stored clear time as old,
 * deletes cached preview and PDF files. The remaining steps initialize sharing, load the cached
 * share URLs, route push messages, build the notification channel and start the audio player.
 */
package com.welmeto.app

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle

import androidx.annotation.RequiresApi
import androidx.multidex.MultiDex

import com.orhanobut.logger.Logger
import com.pelvovel.pushsdk.ExtraPushActivity
import com.pelvovel.pushsdk.PushCenter
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.sharesdk.ShareCenter
import com.pelvovel.universalib.OriginAppData
import com.pelvovel.universalib.interfaces.MyActivityLifeCycleCallbacks
import com.pelvovel.universalib.ktx.moreThanAWeek
import com.pelvovel.universalib.utils.FileUtils
import com.welmeto.app.interfaces.ChangeFontSizeInterface
import com.welmeto.app.origin.center.SharePreferenceCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.ui.activity.CircleDetailActivity
import com.welmeto.app.ui.activity.CircleRenewalNowActivity
import com.welmeto.app.ui.activity.LoginActivity
import com.welmeto.app.ui.activity.MainActivity
import com.welmeto.app.ui.activity.ReaderEpubActivity
import com.welmeto.app.ui.activity.TopicDetailActivity
import com.welmeto.app.utils.AppLinkHelper
import com.welmeto.app.utils.QiNiuPlayerCenter
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.utils.WebStatics

import java.util.Calendar
import java.util.Stack

import kotlin.properties.Delegates

class AppData : OriginAppData() {

    companion object {
        /**
         * Set in onCreate; reading it before then throws, because Delegates.notNull holds no value
         * yet.
         */
        var context: AppData by Delegates.notNull<AppData>()

        /**
         *作用：结束APP
         */
        val activityList: Stack<Activity> = Stack()
        /**
         * Returns the most recently created activity that is not yet destroyed, which need not be
         * the visible one; null when the stack is empty.
         */
        val currentActivity: Activity?
            get() =
                if (!activityList.empty())
                    activityList.peek()!!
                else null

        /**
         * Loaded on first access and cached by lazy; the !! throws if the repository returns null
         * then, and every later read reuses that same object.
         */
        val appSettingData by lazy {
            RepositoryFactory.local().localMiscRepository().getAppSetting()!!
        }

        /**
         * Only tracked activities that implement ChangeFontSizeInterface receive the font size;
         * all others are skipped.
         */
        fun fontSizeChange() {
            activityList.apply {
                for (activity in this) {
                    if (activity is ChangeFontSizeInterface) {
                        activity.onFontSizeChange(appSettingData.fontSize)
                    }
                }
            }
        }

        fun closeActivityExceptMain(){
            // filter builds a separate list before finishing, so the stack itself is not walked
            // while activities are being finished.
            activityList.filter { it !is MainActivity }
                    .forEach { it.finish() }
        }

        fun closeActivityExceptLogin(){
            activityList.filter { it !is LoginActivity }
                    .forEach { it.finish() }
        }

        fun isMainActivityOpen():Boolean{
            for (activity in activityList){
                if (activity is MainActivity)
                    return true
            }
            return false
        }

        fun closeReaderActivity() {
            activityList.filter { it is ReaderEpubActivity }
                    .forEach { it.finish() }
        }

        fun closeAllCircleDetailActivity(){
            activityList.filter { it is CircleDetailActivity }
                    .forEach { it.finish() }
        }

        fun closeAllTopicDetailActivity(){
            activityList.filter { it is TopicDetailActivity }
                    .forEach { it.finish() }
        }

        /**
         * Finishes every topic detail, circle detail and renewal screen in one pass, wherever they
         * sit in the stack.
         */
        fun closeActivityWhenRenewalWithCoupon(){
            activityList.filter { it is TopicDetailActivity || it is CircleDetailActivity || it is CircleRenewalNowActivity}
                    .forEach { it.finish() }
        }

        /**
         * Entries leave the stack only later, when onActivityDestroyed runs for each finished
         * activity.
         */
        fun exitApp() {
            activityList.apply {
                for (activity in this) {
                    activity.finish()
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first because initUmeng and createNotificationChannel read the companion
        // context.
        context = this
        initActivityCallback()
        createDirs()
        writeRecord()
        initUmeng()
        initShareUrl()
        initPush()
        initLocalAudioPlayData()
    }

    private fun initLocalAudioPlayData() {
        QiNiuPlayerCenter.init(this)
    }

    private fun initShareUrl() {
        WebStatics.shareUrlBean = RepositoryFactory.local().localMiscRepository().getShareUrlCache()
    }

    private fun initUmeng() {
        ShareCenter.preInit(context, "RedRing")
    }

    private fun initPush() {
        PushCenter.onPushMsgListener = { ctx, data ->
            Logger.e(data.toJson())
            when {
                // ExtraPushActivity being the only tracked activity, or no activity being tracked,
                // means no other screen is open, so the app starts from the splash screen with the
                // login flag and URL.
                ctx != null && ctx is ExtraPushActivity && checkActivityStackIsEmpty() -> {
                    UIHelper.gotoSplashActivity(ctx, data.needlogin, data.url)
                }
                // Any needlogin value other than "0" requires a login, so the URL is stored in
                // LoginActivity.appLink before the jump to the login page.
                data.needlogin != "0" && !UserCenter.isLogin() -> {
                    LoginActivity.appLink = data.url
                    UserCenter.jumpToLoginPage()
                }
                else -> {
                    // Otherwise the URL goes straight to AppLinkHelper with the application as
                    // context.
                    AppLinkHelper.instance.receiveAppLink(this, data.url)
                }
            }
        }

        // >= 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(context: AppData) {
        val notificationManager = context.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val channel: NotificationChannel
        // 唯一的渠道ID
        val channelID = Const.NOTIFICATION_PRIVATE_MESSAGE_ID
        // 用户可以看到的通知渠道的名字
        val channelName = "内容更新通知"
        val importance = NotificationManager.IMPORTANCE_HIGH //IMPORTANCE_HIGH
        // Runs on every start; Android ignores a new importance for a channel ID that already
        // exists, so changing it here does not affect installs that already created the channel.
        channel = NotificationChannel(channelID, channelName, importance)
        channel.description = "内容更新通知"
        channel.enableLights(true)
        channel.lightColor = Color.RED
        channel.enableVibration(true)
        channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
        notificationManager.createNotificationChannel(channel)
    }

    private fun checkActivityStackIsEmpty(): Boolean {
        // Example: an empty stack gives true, [ExtraPushActivity] gives true, and [MainActivity,
        // ExtraPushActivity] gives false because the size is not 1.
        if (activityList.size == 0) return true
        if (activityList.size != 1) return false
        return activityList[0] is ExtraPushActivity
    }

    private fun writeRecord() {
        val appShare = SharePreferenceCenter.getAppShare()
        /**
         *当前app record写入到preference
         */
        if (appShare.clearCacheTime == 0L) {
            // A zero clear time means no record was stored yet, so the current time in
            // milliseconds is saved and nothing is deleted.
            SharePreferenceCenter.saveShareStuff {
                val date = Calendar.getInstance().time
                it.clearCacheTime = date.time
            }
        } else if (appShare.clearCacheTime.moreThanAWeek()) {
            // Deletion errors are printed and swallowed, so the timestamp below is still reset and
            // no new clear happens until moreThanAWeek is true again.
            try {
                FileUtils.deleteFile(Const.FILE_IMAGE_PREVIEW)
                FileUtils.deleteFile(Const.FILE_PDF)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            SharePreferenceCenter.saveShareStuff {
                it.clearCacheTime = Calendar.getInstance().time.time
            }
        }
    }

    private fun createDirs() {
        try {
            // Only the share image and PDF folders are made here; a failure is printed and startup
            // continues.
            FileUtils.makeDirs(Const.FILE_SHARE_IMAGE)
            FileUtils.makeDirs(Const.FILE_PDF)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initActivityCallback() {
        registerActivityLifecycleCallbacks(object : MyActivityLifeCycleCallbacks() {

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Each activity is pushed when created, so stack order follows creation order, not
                // visibility.
                activityList.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                super.onActivityDestroyed(activity)
                // Stack.remove drops the first matching entry, keeping the stack limited to
                // activities that are still alive.
                activityList.remove(activity)

            }
        })
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load
        // during startup.
        MultiDex.install(this)
    }

    override fun getCurrentUserId(): Int {
        // Returns 0 when no user info is stored.
        return (UserCenter.getUserInfo()?.uid ?: 0)
    }

}
