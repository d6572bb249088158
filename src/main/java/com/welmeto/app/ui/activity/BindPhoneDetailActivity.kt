/*
 * Shows the phone number fetched from the remote account repository and links to the flow for
 * changing it. initPhone runs from afterViewAttach and again on every onResume, so returning to
 * this screen refetches and redisplays the number.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle

import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.utils.UIHelper

import kotlinx.android.synthetic.main.activity_bind_phone_detail.*

class BindPhoneDetailActivity: BaseViewActivity() {

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        initPhone()
    }

    private fun initPhone() {
        val repository = RepositoryFactory.remote().account()
        // Until the first successful response, tv_change has no click listener and tapping it does
        // nothing.
        repository.getPhoneNumber().subscribe(object : OnRequestObserver<String>(this) {
            override fun onSucceed(result: String?): Boolean {
                tv_phone_num.text = result

                // Each success replaces the listener with one that captures the latest result. The
                // result!! throws on tap if the server returned null.
                tv_change.setOnClickListenerPro { UIHelper.gotoCheckCurrentPhoneActivity(this@BindPhoneDetailActivity, result!!) }
                return true
            }
        })
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_bind_phone_detail
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, getContentView())
            .setTitle("更换手机号")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    // Refetching here keeps the displayed number current after the change flow returns to this
    // screen.
    override fun onResume() {
        super.onResume()
        initPhone()
    }
}
