/*
 * Shows an error screen built from intent extras: "title" for the toolbar, "errorStr" for the
 * message and "errorRes" for a drawable placed above the message.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.os.Bundle

import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import kotlinx.android.synthetic.main.activity_error.*

class ErrorActivity : BaseViewActivity() {
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        //init toolbar
        initToolBar()
        tv_error.text = intent.getStringExtra("errorStr")
        // A missing "errorRes" gives 0, and a resource id of 0 sets no top drawable.
        tv_error.setCompoundDrawablesWithIntrinsicBounds(0, intent.getIntExtra("errorRes", 0), 0, 0)
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity as Activity, R.color.white)
        // A missing title becomes an empty string instead of null.
        ToolBarManager.with(currentActivity, contentView).setTitle(intent.getStringExtra("title") ?: "")
            .setBackground(R.color.white).setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    override fun getLayoutResID() = R.layout.activity_error
}
