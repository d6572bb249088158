/*
 * Lists the default circle images from Const.DEFAULT_CIRCLE_AVATAR_LIST in a two-column grid and
 * returns the tapped one to the caller. The caller's current URL is passed to the adapter with any
 * query string removed. A tap sets RESULT_OK with the URL under "selectUrl" and closes the screen.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.origin.list.decoration.GridItemDecoration
import com.pelvovel.universalib.origin.view.BaseActivity
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.ui.adapter.CircleDefaultBackgroundAdapter
import kotlinx.android.synthetic.main.activity_circle_default_background.*

/**
 * @notes 创建圈默认背景
 */
class CircleDefaultBackgroundActivity : BaseActivity() {
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolbar()
        initList()
    }

    private fun initToolbar() {
        StatusBarCenter.setColor(currentActivity as Activity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setBackground(R.color.white)
            .setTitle("默认头像")
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private fun initList() {
        mRecyclerView.layoutManager = GridLayoutManager(this, 2)
        mRecyclerView.addItemDecoration(
            GridItemDecoration(
                2,
                dip2px(15f),
                dip2px(15f),
                true
            )
        )
        // 获取当前地址，去掉 "?" 及其后的参数
        var currentUrl: String = intent.getStringExtra("currentUrl") ?: ""
        // Cuts at the first "?", so "b.png?v=2" becomes "b.png". A URL with no "?", or the empty
        // string used when the extra is missing, is left as is.
        currentUrl.indexOf("?").let { if (it != -1) currentUrl = currentUrl.substring(0, it) }

        val adapter = CircleDefaultBackgroundAdapter(this, currentUrl)
        mRecyclerView.adapter = adapter
        adapter.setDataToAdapter(Const.DEFAULT_CIRCLE_AVATAR_LIST)
        // The second callback argument is ignored; only the URL is sent back.
        adapter.setOnItemClick { url, _ ->
            val intent = Intent()
            intent.putExtra("selectUrl", url)
            this@CircleDefaultBackgroundActivity.setResult(RESULT_OK, intent)
            // Finishing right after setResult delivers the chosen URL to the caller's
            // onActivityResult.
            finish()
        }
    }

    override fun getLayoutResID(): Int = R.layout.activity_circle_default_background
}
