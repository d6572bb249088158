/*
 * Static placeholder screen for private messages. It sets a white status bar and toolbar with a
 * black back arrow over the activity_empty_chat layout and has no other behavior.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity

class EmptyChatActivity : BaseViewActivity() {

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        StatusBarCenter.setColor(this, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("私信")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    override fun getLayoutResID(): Int = R.layout.activity_empty_chat

}
