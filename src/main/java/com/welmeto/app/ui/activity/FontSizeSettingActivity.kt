/*
 * Lets the user pick one of three font sizes on a seek bar and previews them on sample post and
 * comment text. Seek positions 0 to 2 map to the stored fontSize values 1 to 3. While the thumb is
 * dragged, only the matching size label is shown. On release, the value is written into AppData,
 * saved through the local repository, and the two sample text views are told to apply it.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.os.Bundle
import android.widget.SeekBar
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.ktx.hideAllViews
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.AppData
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.ui.activity.presenter.FontSizeSettingPresenter
import kotlinx.android.synthetic.main.activity_font_size_setting.*

class FontSizeSettingActivity : MVPBaseActivity<FontSizeSettingActivity, FontSizeSettingPresenter>() {

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        initSeekBar()
        val userInfo = UserCenter.getUserInfo()
        // User info may be null, in which case a null nickname and photo URL are passed on.
        tv_post_name.text = userInfo?.nickname
        iv_post_avatar.loadUrlByCircle(userInfo?.photoUrl)
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity as Activity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("字号设置")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    private fun initSeekBar() {
        seek_bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // All three labels are hidden first so that exactly one stays visible for
                // positions 0 to 2.
                hideAllViews(tv_size_l, tv_size_s, tv_size_m)
                when (progress) {
                    0 -> tv_size_s.visible()
                    1 -> tv_size_m.visible()
                    2 -> tv_size_l.visible()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Stored as position plus one, so position 2 saves fontSize 3. It is saved only
                // when the thumb is released, not while dragging.
                AppData.appSettingData.fontSize = seekBar.progress + 1
                RepositoryFactory.local().localMiscRepository().saveAppSetting(AppData.appSettingData)
                tv_post_text.fontSizeSettingChange()
                tv_comment_text.fontSizeSettingChange()
            }
        })
        // This is the reverse mapping, so fontSize 3 sets position 2. It runs after the listener
        // is attached, so a change in position also refreshes the labels through
        // onProgressChanged.
        seek_bar.progress = AppData.appSettingData.fontSize - 1
        // A stored value outside 1 to 3 matches no branch and leaves every label as it was.
        when (AppData.appSettingData.fontSize) {
            1 -> tv_size_s.visible()
            2 -> tv_size_m.visible()
            3 -> tv_size_l.visible()
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_font_size_setting
    }
}
