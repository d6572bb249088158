/*
 * Loads the user's push settings through NotificationSettingPresenter and shows them as switches.
 * One switch is for interaction pushes, and there is one row per circle for new-content pushes,
 * appended to ll_root. Each toggle sends the new state back through the presenter as 1 or 0.
 * setPushSetting is where loaded data enters.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater

import com.pelvovel.repository.bean.me.PushSettingB
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.NotificationSettingPresenter
import kotlinx.android.synthetic.main.activity_notification_setting.*
import kotlinx.android.synthetic.main.list_setting_notification.view.*

class NotificationSettingActivity :
    MVPBaseActivity<NotificationSettingActivity, NotificationSettingPresenter>() {
    override fun getLayoutResID() = R.layout.activity_notification_setting


    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
        mPresenter.getPushSetting()
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity as Activity,R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("消息设置")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    fun setPushSetting(result: PushSettingB?) {
        // Only the value 1 counts as on, so a null result leaves the switch off.
        switchbtn_interaction.isChecked = result?.interactPush == 1
        // listener attached later so setting the initial state does not send an update
        Handler().postDelayed({
            switchbtn_interaction.setOnCheckedChangeListener { view, isChecked ->
                mPresenter.setInteractPush(if (isChecked) 1 else 0)
            }

        }, 500L)
        result?.apply {
            // A null newContentPush adds no rows. Rows are appended on each call without clearing
            // ll_root first.
            newContentPush?.forEach { item ->
                initItemView(item)
            }
        }
    }

    private fun initItemView(item: PushSettingB.NewContentPushBean) {
        val view = LayoutInflater.from(this)
            .inflate(R.layout.list_setting_notification, null)
        view.tv_title.text = item.groupName
        view.btn_switch.isChecked = item.pushStatus == 1
        // Set after isChecked so the initial state sends nothing; each row reports its own circle
        // gid.
        view.btn_switch.setOnCheckedChangeListener { _, isChecked ->
            mPresenter.setNewPostPushByCircle(item.gid, if (isChecked) 1 else 0)
        }
        ll_root.addView(view)
    }
}
