/*
 * Login screen with two entry points, WeChat authorization through UMShareAPI and account login.
 * Both are blocked until the agreement row is selected. The WeChat result comes back through
 * onActivityResult, which forwards it to UMShareAPI, and then to authListener, which turns the
 * profile map into a presenter.login call. loginSuccess then either finishes the screen or moves
 * on to the home screen or the bind-phone screen. Any pending app link stored in the companion is
 * handed on after that navigation, and finish clears it.
 */
package com.welmeto.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.orhanobut.logger.Logger
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.pelvovel.universalib.ktx.toastFail
import com.welmeto.app.AppData
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.LoginPresenterImpl
import com.welmeto.app.utils.AppLinkHelper
import com.welmeto.app.utils.UIHelper

/**
 * @description 登录
 */
class LoginActivity : MVPBaseActivity<LoginActivity, LoginPresenterImpl>() {

    companion object{
        /**
         * Shared by every instance. An empty value means no pending link.
         */
        var appLink = ""
    }

    override fun getLayoutResID(): Int = R.layout.activity_login

    override fun needShowFloatPlayer(): Boolean = false

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        lifecycle.addObserver(getMPresenter())
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)

        StatusBarCenter.setColor(this, R.color.white)


        initTips()
        findViewById<ImageView>(R.id.iv_login_wechat).setOnClickListener {
            if(checkTipsSelect()){
                // Starts WeChat authorization. The outcome is reported to authListener.
                UMShareAPI.get(getContext()).getPlatformInfo(
                    this@LoginActivity,
                    SHARE_MEDIA.WEIXIN,
                    authListener
                )
            }
        }
        findViewById<ImageView>(R.id.iv_login_phone).setOnClickListener {
            if(checkTipsSelect()){
                UIHelper.gotoLoginByAccountActivity(getContext())
            }
        }
        requestImeiPermission()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the activity result to UMShareAPI, which reports the authorization result to
        // authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    private fun initTips(){
        findViewById<TextView>(R.id.tv_user_rule).setOnClickListener {
            //跳转用户协议
            UIHelper.gotoWebViewActivity(getContext(),"https://m.app.example/announcement/4","用户协议")
        }
        findViewById<TextView>(R.id.tv_privacy_rule).setOnClickListener {
            //跳转隐私政策
            UIHelper.gotoWebViewActivity(getContext(),"https://m.app.example/announcement/24","隐私政策")
        }

        findViewById<ImageView>(R.id.iv_tips).setOnClickListener {
            // The row's selected state is the only record of agreement. Each tap flips it, and
            // checkTipsSelect reads it.
            findViewById<LinearLayout>(R.id.ll_tips).isSelected = !findViewById<LinearLayout>(R.id.ll_tips).isSelected
        }
    }

    private fun checkTipsSelect():Boolean{
        if(findViewById<LinearLayout>(R.id.ll_tips).isSelected){
            return true
        }
        toastFail(this,"请先勾选同意用户协议和隐私政策")
        return false
    }

    fun loginSuccess(){
        // Defaults to true, so a launch without the extra goes to the home flow.
        if(intent.getBooleanExtra("toHomePage",true)){
            toHomePage()
        }else{
            finish()
        }
    }

    fun toHomePage(){
        // Read before the screens close: finish() below clears the pending link.
        val appLink = appLink
        // A mobileStatus of 0 sends the user to bind a phone first. Any other value opens the main
        // screen and closes the other activities.
        if(UserCenter.getUser()!!.mobileStatus ==0){
            toastFail(this,"基于法规要求，进行下一步操作前，请先绑定手机号。")
            UIHelper.gotoBindPhoneFirstActivity(this,true)
        }else{
            UIHelper.gotoMainActivity(getContext())
            AppData.closeActivityExceptMain()
        }
        // The link is handed on after either branch, using the value read before the screens
        // closed.
        if(appLink.isNotEmpty()){
            AppLinkHelper.getInstance().receiveAppLink(this, appLink)
        }
    }

    override fun finish() {
        super.finish()
        // Cleared after closing, so a later login screen does not reuse an old link.
        appLink = ""
    }


    var authListener :UMAuthListener= object : UMAuthListener {

        override fun onStart(platform:SHARE_MEDIA) {
            Logger.d("onStart ${platform.name}")
        }

        override fun onComplete(platform:SHARE_MEDIA, action:Int, data: Map<String, String>) {
            Log.e("applog", data.keys.toString())
            val openId = data["openid"]
            val uid = data["uid"]
            val name = data["name"] ?: ""
            val iconurl = data["iconurl"] ?: ""
            val gender = data["gender"] ?: "male"
            var genderInt: Int
            // "female" contains "male", so the male test excludes it: "female" gives 0, "male"
            // gives 1, and a missing gender defaults to "male", giving 1. Text matching neither
            // word is parsed as a number.
            genderInt = if (gender.contains("男") || (gender.contains("male") && !gender.contains("female"))) {
                1
            } else if (gender.contains("女") || gender.contains("female")) {
                0
            } else {
                gender.toInt()
            }
            Logger.d("uid=${uid} \nname=${name} \nsex=${genderInt} \niconurl=${iconurl} \nopenid=${openId}\n")
            mPresenter.login(openId!!,uid!!,name,iconurl,genderInt)
        }

        override fun onError(platform:SHARE_MEDIA, action:Int,t: Throwable) {
            showToastFail("失败：" + t.message)
        }

        override fun onCancel(platform:SHARE_MEDIA, action:Int) {
            showToastFail("取消登录")
        }
    }


    private fun requestImeiPermission() {
    }
}
