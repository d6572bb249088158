/*
 * Shows one circle's details (avatar, name, intro, id and creation time) from the CircleInfoB
 * passed in the launching intent under "circleInfo", and offers an edit button to admins.
 * afterViewAttach sets up the white toolbar first, then fills the views through initView. The same
 * initView runs again whenever a RefreshCircleInfoEventB arrives on the main thread, so edited
 * data replaces what is shown without reopening the screen.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_03
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.view.widget.PrimaryButtonView
import com.welmeto.app.R
import com.welmeto.app.backend.event.RefreshCircleInfoEventB
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseEventActivity
import com.welmeto.app.type.ROLE
import com.welmeto.app.utils.UIHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CircleDescDetailActivity : BaseEventActivity() {

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        // The cast throws if the extra is missing or is not a CircleInfoB, so every caller must
        // put the circle under exactly this key.
        initView(intent.getSerializableExtra("circleInfo") as CircleInfoB)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_circle_desc_detail
    }

    fun initView(circleInfo: CircleInfoB) {
        findViewById<ImageView>(R.id.iv_avatar).loadUrlByRound(circleInfo.headerUrl, 10)
        findViewById<TextView>(R.id.tv_name).text = circleInfo.name
        // An empty intro is replaced by a fixed placeholder message so the description area never
        // shows blank.
        findViewById<TextView>(R.id.tv_desc).text =
            if (circleInfo.intro.isEmpty()) "圈主太懒了，什么介绍都没有留下" else circleInfo.intro
        findViewById<TextView>(R.id.tv_circle_id).text = circleInfo.gidStr
        findViewById<TextView>(R.id.tv_circle_create_time).text =
            second2TimeFormat(circleInfo.createTime, DATE_FORMAT_TYPE_03)
        // The button is only made visible here, never hidden, and each call sets a new listener
        // that captures the latest circleInfo's gid.
        if (ROLE.isAdmin(circleInfo.userRole)) {
            findViewById<PrimaryButtonView>(R.id.btn_to_edit).visible()
            findViewById<PrimaryButtonView>(R.id.btn_to_edit).setOnClickListener {
                UIHelper.gotoEditCircleDetailActivity(getContext(), circleInfo.gid)
            }
        }
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(getCurrentActivity(), R.color.white)
        ToolBarManager.with(getCurrentActivity(), getContentView()).setTitle("圈子介绍")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    /**
     * Main thread is required because initView writes directly to views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshCircleInfo(event: RefreshCircleInfoEventB) {
        initView(event.circleInfo)
    }

}
