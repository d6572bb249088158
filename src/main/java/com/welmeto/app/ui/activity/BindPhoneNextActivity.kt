/*
 * Handles the second step of binding a phone number, where the user enters a six-digit SMS code
 * sent to the number passed in the `mobile` extra. The `edt_code` input is mirrored, one character
 * per cell, into six cells built at runtime. When the input reaches six characters it submits the
 * code. The `isChangeBind` extra picks which pair of account endpoints handles both resending and
 * submitting. On a successful submit it updates the stored user, returns `RESULT_OK` and finishes.
 * `beforeViewAttach` must fill `mobile` before `initView` reads it, and `initView` must create
 * `smsCounter` before any countdown starts.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.welmeto.app.R
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.gadget.SMSCountDownTimer
import com.pelvovel.universalib.interfaces.MyTextWatcher
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.toastSuccess
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.BaseViewActivity

class BindPhoneNextActivity : BaseViewActivity(){

    /**
     * Empty when the `mobile` extra is missing; otherwise shown in the header and sent in every
     * request body.
     */
    private var mobile = ""
    /**
     * Assigned only in `initView`, so calling `startCountTime` before that throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var smsCounter: SMSCountDownTimer

    override fun getLayoutResID(): Int {
        return R.layout.activity_bind_phone_next
    }

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // Runs before `afterViewAttach`, so `initView` and the request builders already see the
        // number.
        mobile = intent.getStringExtra("mobile")?:""
    }
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        initView()
    }

    private fun initView(){
        findViewById<TextView>(R.id.tv_send_phone).apply {
            text = "已发送至手机 $mobile"
        }
        // Six cells match the length check below; the watcher writes character i into child i of
        // `ll_phone_code`.
        for (i in 0 until 6) {
            findViewById<LinearLayout>(R.id.ll_phone_code).addView(addCodeView(i))
        }
        findViewById<EditText>(R.id.edt_code).addTextChangedListener(
            object : MyTextWatcher(){
                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Fills a cell for each typed character, so the text "123" sets cells 0 to 2.
                    for(i in s!!.indices){
                        (findViewById<LinearLayout>(R.id.ll_phone_code).getChildAt(i) as TextView).text = s[i].toString()
                    }
                    // Blanks the remaining cells so deleted characters disappear; with "123" this
                    // clears cells 3 to 5.
                    for(i in s.length until findViewById<LinearLayout>(R.id.ll_phone_code).childCount){
                        (findViewById<LinearLayout>(R.id.ll_phone_code).getChildAt(i) as TextView).text = ""
                    }

                    // Fires every time the length becomes exactly 6, so editing the code and
                    // retyping a digit submits again.
                    if(s.length == 6){
                        submit(
                            s.toString(),
                            (intent.getStringExtra("mobilePrefix")?:"")
                        )
                    }
                }
            }
        )

        // Resends with the same `mobilePrefix` extra that `submit` uses.
        findViewById<TextView>(R.id.tv_resend_code).setOnClickListener {
            sendPhoneCode(intent.getStringExtra("mobilePrefix")?:"")
        }

        // The counter drives the resend view, and the first countdown starts as soon as the screen
        // is built.
        smsCounter = SMSCountDownTimer(findViewById(R.id.tv_resend_code))
        startCountTime()
    }

    /**
     * Builds one code cell; width 1 with weight 1 lets the cells split the row's spare width
     * evenly.
     */
    private fun addCodeView(i : Int): TextView {
        return TextView(this).apply {
            gravity = Gravity.CENTER
            textSize = 24f
            setTextColor(0xFF2C2D31.toInt())
            background = GradientDrawable().apply {
                setColor(0xFFF4F6F7.toInt())
                setStroke(dip2px(.5f), 0xFFDEDEDE.toInt())
                cornerRadius = dip2px(6f).toFloat()
            }
            var layoutParams = LinearLayout.LayoutParams(
                1,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1f
            )
            // Cell 0 gets no left margin and every later cell gets 8dp, so gaps appear only
            // between cells.
            if(i != 0) layoutParams.setMargins(dip2px(8f),0,0,0)
            setLayoutParams(layoutParams)
            // once laid out, make the cell as tall as it is wide
            post {
                val layoutParams = getLayoutParams()
                getLayoutParams().height = width
                setLayoutParams(layoutParams)
            }
        }
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    /**
     * Called on open and again only after a resend succeeds, so a failed resend leaves the timer
     * alone.
     */
    fun startCountTime(){
        smsCounter.startCountTime()
    }

    private fun sendPhoneCode(mobilePrefix : String){
        val raw = RequestBodyHelper()
            .addRaw("mobile", mobile)
            .addRaw("mobilePrefix", mobilePrefix)
            .builder()
        // A missing `isChangeBind` extra counts as false and selects the plain bind endpoint.
        val subscribe = if(intent.getBooleanExtra("isChangeBind", false)){
            RepositoryFactory.remote().account().sendNewPhoneCode(raw)
        }else{
            RepositoryFactory.remote().account().sendPhoneCodeByBindPhone(raw)
        }
        subscribe.subscribe(
            object : OnRequestObserver<String>(this) {
                override fun onSucceed(result: String?): Boolean {
                    startCountTime()
                    return true
                }

            })
    }

    private fun submit(authCode : String, mobilePrefix : String){
        val raw = RequestBodyHelper()
            .addRaw("mobile", mobile)
            .addRaw("code", authCode)
            .addRaw("mobilePrefix", mobilePrefix)
            .builder()
        // Reads the same flag as `sendPhoneCode`, so sending and checking the code go through the
        // same flow.
        val subscribe = if(intent.getBooleanExtra("isChangeBind", false)){
            RepositoryFactory.remote().account().checkNewPhoneCode(raw)
        }else{
            RepositoryFactory.remote().account().submitByBindPhone(raw)
        }
        subscribe.subscribe(
            object : OnRequestObserver<String>(this) {
                override fun onSucceed(result: String?): Boolean {
                    bindPhoneSuccess()
                    return true
                }

            })
    }

    private fun bindPhoneSuccess(){
        toastSuccess(this, "手机绑定成功")
        // Inside the `saveUser` lambda, `mobile` refers to the receiver's field, so the activity's
        // value needs the qualified `this@` form.
        UserCenter.saveUser {
            mobileStatus = 1
            mobile = this@BindPhoneNextActivity.mobile
        }
        // `RESULT_OK` tells the launching screen that the binding succeeded before this screen
        // closes.
        setResult(Activity.RESULT_OK)
        finish()
    }

}
