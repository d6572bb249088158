/*
 * Runs the launch splash screen, which decides where the app opens. After the view attaches, it
 * asks the presenter for the share URL, then checks the stored intro version and either opens the
 * intro or asks the presenter for a splash ad. loadAdInfo shows the first ad with a countdown
 * timer. dispatchGo then routes to a link from the intent, to a pushed "url" extra, or to the main
 * or login screen, and closes this screen.
 */
package com.welmeto.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.pelvovel.repository.bean.ad.SplashAdB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.gadget.SplashCountDownTimer
import com.pelvovel.universalib.ktx.loadUrlByGlide
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.visible
import com.welmeto.app.R
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.DispatchJumpSplashPresenter
import com.welmeto.app.utils.AppLinkHelper
import com.welmeto.app.utils.UIHelper

class DispatchJumpSplashActivity : MVPBaseActivity<DispatchJumpSplashActivity, DispatchJumpSplashPresenter>() {

    private var isClickLink: Boolean = false

    private lateinit var smsCounter: SplashCountDownTimer

    override fun getLayoutResID(): Int {
        return R.layout.activity_splash
    }

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // The presenter observes this activity's lifecycle.
        lifecycle.addObserver(mPresenter)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        //获取分享Url
        mPresenter.getShareUrl()

        // A launch that was only brought to the front and has no link data stops here, after
        // isOnTaskRoot has already finished the activity. A launch carrying data continues.
        if (!isOnTaskRoot() && intent.data == null) return
        checkPermission()
        // The timer is lateinit and is used by loadAdInfo and its click handlers, so it must be
        // assigned before they run.
        smsCounter = SplashCountDownTimer(findViewById(R.id.tv_jump_out))
    }

    /**
     * 判断是否被带到前台启动 如果是 finish掉
     */
    private fun isOnTaskRoot(): Boolean {
        // The flag is tested bitwise, so other flags set on the same intent do not affect the
        // result.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return false
        }
        return true
    }

    /**
     * Left empty so the back key cannot skip the splash.
     */
    override fun onBackPressed() {
    }

    private fun checkPermission() {

        /*
         * 引导页版本不一致时 先进入引导页
         */
        val isFirstToApp = RepositoryFactory.local().localMiscRepository().getIntroVersion() != 40
        // Only a stored intro version of exactly 40 skips the intro. Any other value opens the
        // intro and closes this screen.
        if (!isFirstToApp) {
            mPresenter.getAd()
        } else {
            UIHelper.gotoIntroActivity(context)
            finish()
        }
    }

    /**
     * 开屏广告
     */
    fun loadAdInfo(data: List<SplashAdB>?) {
        // A null or empty list, or a screen already finishing, skips the ad and routes at once.
        if (data == null || data.isNotEmpty().not()
                || isFinishing) {
            dispatchGo()
            return
        }
        val mSplashAdB = data[0]

        findViewById<TextView>(R.id.tv_jump_out).visible()
        findViewById<ImageView>(R.id.iv_ad).visible()

        findViewById<ImageView>(R.id.iv_ad).loadUrlByGlide(mSplashAdB.url)

        mPresenter.showAdIncrease(mSplashAdB.id.toString())

        /*
        * 点击超链接
        */
        findViewById<ImageView>(R.id.iv_ad).setOnClickListener {
            mPresenter.clickAdIncrease(mSplashAdB.id.toString())
            // Set so that a later dispatchGo from the timer or the skip button returns early
            // instead of navigating a second time.
            isClickLink = true
            smsCounter.endCountTime()
            UIHelper.gotoMainActivity(context)
            AppLinkHelper.getInstance().receiveAppLink(context, mSplashAdB.link)
            finish()
        }

        /*
         * 开始倒计时
         */
        smsCounter.startCountTime()

        /*
         * 倒计时完成后操作
         */
        smsCounter.setOnTimeIsUpListener {
            dispatchGo()
        }
        findViewById<TextView>(R.id.tv_jump_out).setOnClickListener {
            smsCounter.endCountTime()
            dispatchGo()
        }

    }

    fun dispatchGo() {
        if (isClickLink) return
        if (intent.data != null) {
            pushJump(url = intent.data.toString())
        } else if (intent.extras?.getString("url") != null) {
            // When a "url" extra is present, a "needLogin" extra must also be present, or the
            // non-null assertion throws.
            val needLogin = intent.extras!!.getString("needLogin")!!
            val url = intent.extras!!.getString("url")!!
            pushJump(needLogin, url)
        } else {
            normalJump()
        }
        finish()
    }

    fun normalJump() {
        if (UserCenter.isLogin()) {
            UIHelper.gotoMainActivity(context)
        } else {
            UIHelper.gotoLoginActivity(context)
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.noting)
        }
    }

    fun pushJump(needLogin: String = "1", url: String) {
        // For example, needLogin "0" while logged out opens login and still handles the link.
        // needLogin "1" while logged out shows a toast, stores the url in LoginActivity.appLink
        // and opens the login page.
        if (needLogin == "0" || UserCenter.isLogin()) {
            if (UserCenter.isLogin()) {
                UIHelper.gotoMainActivity(this)
            } else {
                UIHelper.gotoLoginActivity(this)
            }
            AppLinkHelper.getInstance().receiveAppLink(this, url)
        } else {
            toast(this, "请先登录再查看消息")
            LoginActivity.appLink = url
            UserCenter.jumpToLoginPage()
        }
    }

}
