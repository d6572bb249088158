/*
 * Decides where a launch goes next. It runs optional upgrade checks and an agreement dialog, then
 * initialises the share, push and payment SDKs. It then either shows a splash ad with a skip
 * countdown or opens the intro screen on first run. afterViewAttach gates everything, and initData
 * runs only once the user has agreed or the stored version needs no dialog. loadAdInfo takes the
 * ad list and ends in dispatchGo, which picks a target from intent data, then a push "url" extra,
 * then the login state, and finishes the activity. The isClickLink flag stops dispatchGo once the
 * ad itself was tapped.
 */
package com.welmeto.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.tencent.smtt.sdk.QbSdk
import com.pelvovel.payment.PaymentCenter
import com.pelvovel.pushsdk.PushCenter
import com.pelvovel.repository.bean.ad.SplashAdB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.sharesdk.ShareCenter
import com.pelvovel.universalib.gadget.SplashCountDownTimer
import com.pelvovel.universalib.ktx.loadUrlByGlide
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.visible
import com.welmeto.app.AppData
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.SplashPresenterImpl
import com.welmeto.app.ui.dialog.IntroAgreementDialog
import com.welmeto.app.utils.AppLinkHelper
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.activity_splash.*

open class SplashActivity : MVPBaseActivity<SplashActivity, SplashPresenterImpl>() {

    // Set when the ad is tapped, so a later timer expiry or skip tap makes dispatchGo return at
    // once instead of opening a second screen.
    private var isClickLink = false
    // Assigned only in initData, so the non-empty branch of loadAdInfo must not run before
    // initData or this lateinit read throws.
    private lateinit var smsCounter: SplashCountDownTimer

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // Registers the presenter for lifecycle events before afterViewAttach makes any presenter
        // calls.
        lifecycle.addObserver(mPresenter)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        mPresenter.getShareUrl()
        // A brought-to-front relaunch has already called finish inside isOnTaskRoot, and setup
        // continues then only if the intent carries data.
        if (!isOnTaskRoot()) {
            if (intent.data == null) return
        }
        val currentVersionCode = RepositoryFactory.local().localMiscRepository().getCurrentVersionCode()
        //强制退出
        if (currentVersionCode < Const.FORCE_LOG_OUT_VERSION) {
            UserCenter.logOut(false)
        }
        //引导页
        if (currentVersionCode < Const.SHOW_INTRO_AGREE_VERSION) {
            val introDialog: IntroAgreementDialog = IntroAgreementDialog.newInstance()
            // Agreeing persists the version code and the shown flag before continuing into
            // initData; declining closes the splash without any SDK setup.
            introDialog.onAgreeClickListener = {
                RepositoryFactory.local().localMiscRepository()
                    .saveCurrentVersionCode(40)
                RepositoryFactory.local().localMiscRepository().saveIntroAgreementIsShow(true)
                initData()
            }
            introDialog.onDisagreeClickListener = { finish() }
            introDialog.show(this)
        } else {
            initData()
        }

    }

    private fun initData() {
        // 初始化分享SDK
        ShareCenter.init(AppData.context)
        // 初始化推送SDK
        PushCenter.init(AppData.context)
        // 初始化支付SDK
        PaymentCenter.init(AppData.context)
        // 跳过计时
        smsCounter = SplashCountDownTimer(tv_jump_out)
        // Routes on the stored intro version: it either requests the ad or opens the intro screen
        // and finishes.
        checkPermission() //检查安装版本
        // Starts even when checkPermission has just finished the activity; both callbacks only
        // log.
        initX5()
    }

    private fun initX5() {
        QbSdk.initX5Environment(this, object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {
                Log.d("webview", "core init complete!!!!!!")
            }

            override fun onViewInitFinished(isSuccess: Boolean) {
                Log.d("webview", "view init complete!!!!!!")
            }
        })
    }

    private fun isOnTaskRoot(): Boolean {
        // 当前类是否是启动页
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return false
        }
        return true
    }

    private fun checkPermission() {
        // 打开引导页
        if (RepositoryFactory.local().localMiscRepository().getIntroVersion() != 0) {
            //获取广告栏数据
            mPresenter.getAd()
        } else {
            // Stores 1 before leaving, so the intro screen opens only on the run where the stored
            // value is still 0.
            RepositoryFactory.local().localMiscRepository().saveIntroVersion(1)
            UIHelper.gotoIntroActivity(this@SplashActivity)
            finish()
        }
    }

    /**
     * 接收广告栏数据
     */
    fun loadAdInfo(result: List<SplashAdB>?) {
        // Only the first ad is used; a null or empty list, or a finishing activity, skips the ad
        // and routes straight away.
        if (result != null && result.isNotEmpty() && !isFinishing) {
            val b = result[0]
            tv_jump_out.visible()
            iv_ad.visible()
            iv_ad.loadUrlByGlide(b.url)
            // Reports the impression as soon as the ad is shown.
            mPresenter.showAdIncrease(b.id.toString())
            iv_ad.setOnClickListener {
                mPresenter.clickAdIncrease(b.id.toString())
                isClickLink = true
                // A tap stops the countdown, opens the main screen, then hands the ad link to
                // AppLinkHelper on top of it.
                smsCounter.endCountTime()
                UIHelper.gotoMainActivity(context)
                AppLinkHelper.getInstance().receiveAppLink(context, b.link)
                finish()
            }
            // Expiry and the skip tap both end in dispatchGo; skip ends the countdown first.
            smsCounter.startCountTime()
            smsCounter.setOnTimeIsUpListener { dispatchGo() }
            tv_jump_out.setOnClickListener {
                smsCounter.endCountTime()
                dispatchGo()
            }
        } else {
            dispatchGo()
        }
    }

    /**
     * 页面跳转分发
     */
    fun dispatchGo() {
        if (isClickLink) return
        //app上至下  顶层优先
        if (intent.data != null) {  //webview
            pushJump(url = intent.data.toString())
        } else if (intent.extras?.getString("url") != null) { // push
            // When a "url" extra is present, "needLogin" must be too, or the non-null assertion
            // throws.
            val needLogin = intent.extras!!.getString("needLogin")!!
            val url = intent.extras!!.getString("url")!!
            pushJump(needLogin, url)
        } else {
            normalJump()
        }
        finish()
    }


    /**
     * 短信登录，或首页
     */
    fun normalJump() {
        if (UserCenter.isLogin()) {//登录成功了
            UIHelper.gotoMainActivity(context)
        } else {
            UIHelper.gotoLoginActivity(context)
            // The login screen slides up from the bottom.
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.noting)
        }
    }


    /**
     * 推送
     */
    fun pushJump(needLogin: String = "1", url: String) {
        // Any value but "0" needs login. Example: link data uses the default "1", so a logged-out
        // user sees the toast, the url is kept in LoginActivity.appLink, and AppLinkHelper is not
        // called.
        if (needLogin != "0") {
            if (UserCenter.isLogin().not()) {
                toast(this, "请先登录再查看消息")
                LoginActivity.appLink = url
                UserCenter.jumpToLoginPage()
                return
            }
        }
        // Reached when logged in or when needLogin is "0"; in the latter case a logged-out user
        // gets the login screen and the url is still dispatched.
        if (UserCenter.isLogin()) {
            UIHelper.gotoMainActivity(this)
        } else {
            UIHelper.gotoLoginActivity(this)
        }
        AppLinkHelper.getInstance().receiveAppLink(this, url)
    }

    override fun getLayoutResID(): Int = R.layout.activity_splash

    // Left empty so the back key cannot leave the splash screen.
    override fun onBackPressed() {
    }

}
