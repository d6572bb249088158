/*
 * Shows a fixed confirmation screen titled "购买专栏". The book id arrives as an intent extra and is
 * read in beforeViewAttach, before the layout is attached. After attach, the status bar and
 * toolbar are set to white, and two buttons are wired up. The read button hands that stored id to
 * ClassReaderHelper, which opens the book.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.utils.ClassReaderHelper

class ClassPaySuccessActivity : BaseViewActivity() {

    private var bookId: String = ""

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        // A missing extra falls back to an empty string rather than null, so bookId is never null
        // when the read button uses it.
        bookId = intent.getStringExtra("bookId") ?: ""
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)

        initToolBar()
        initView()
    }

    private fun initToolBar() {

        StatusBarCenter.setColor(currentActivity as Activity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("购买专栏")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_to_share).setOnClickListener {
            shareClass()
        }

        findViewById<TextView>(R.id.tv_to_read).setOnClickListener {
            // Passes false as the helper's second argument and relies on the bookId captured in
            // beforeViewAttach.
            ClassReaderHelper(this, false).getBookDownloadDetail(bookId)
        }
    }

    private fun shareClass() {

    }


    override fun getLayoutResID(): Int {
        return R.layout.activity_class_pay_success
    }
}
