/*
 * Shows the phone number passed in the "phone" extra under a transparent toolbar with a white
 * title and back icon. The number is written and made visible only when UserCenter.userInfo is
 * non-null; otherwise the view keeps its layout state.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import android.widget.TextView
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.PhoneShowPresenter

class PhoneShowActivity : MVPBaseActivity<PhoneShowActivity, PhoneShowPresenter>() {

    private var phone = ""

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
        // A missing extra gives an empty string, which is still shown if userInfo is present.
        phone = intent.getStringExtra("phone") ?: ""

        if (UserCenter.userInfo != null) {
            this.findViewById<TextView>(R.id.tv_phone).text = phone
            this.findViewById<TextView>(R.id.tv_phone).visible()
        }

    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_phone_show
    }

    /**
     * 初始化导航标题
     */
    private fun initToolBar() {
        // The transparent status bar and toolbar background need the white title and back icon set
        // below to stay visible.
        StatusBarCenter.transparent(this)
        ToolBarManager.with(getCurrentActivity(), getContentView())
            .setTitle("手机号")
            .setTitleColor(R.color.white)
            .setBackground(R.color.colorTransparent)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_white)
    }


}
