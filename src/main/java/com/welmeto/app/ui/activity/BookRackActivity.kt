/*
 * Shows the `activity_book_rack` layout under a white status bar and a white titled toolbar with a
 * back arrow.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle

import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity

class BookRackActivity : BaseViewActivity(){

    override fun getLayoutResID(): Int {
        return R.layout.activity_book_rack
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        // Runs after the superclass setup, so the toolbar is built once the content view is
        // attached.
        initToolBar()
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("我的专栏")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }
}
