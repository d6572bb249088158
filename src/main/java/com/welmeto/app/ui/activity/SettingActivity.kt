/*
 * Shows the settings screen: cache size, app version and the current font-size label, plus rows
 * that open other screens, clear the cache or log out. initBaseInfo runs on every onResume, so the
 * labels refresh after returning from a sub-screen, and the click listeners are set again each
 * time. clearCache deletes two app file locations and the app cache, resets the X5 web engine and
 * starts it again, then shows "0K".
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import com.tencent.smtt.sdk.QbSdk
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.utils.FileUtils
import com.welmeto.app.AppData
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.center.UserCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.utils.CacheUtils
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseViewActivity() {

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
    }

    override fun onResume() {
        super.onResume()
        initBaseInfo()
    }

    private fun initBaseInfo() {
        // Computing the cache size can throw, and any exception shows "0K" instead of crashing the
        // screen.
        try {
            tv_cache.text = CacheUtils.getTotalCacheSize(context)
        } catch (e: Exception) {
            tv_cache.text = "0K"
            e.printStackTrace()
        }

        cl_account_manage.setOnClickListenerPro {
            UIHelper.gotoAccountManageActivity(this)
        }

        cl_cache.setOnClickListenerPro { clearCache() }

        cl_term_of_statement.setOnClickListenerPro {
            UIHelper.gotoTermOfStatementActivity(context)
        }
        cl_about_us.setOnClickListenerPro {
            UIHelper.gotoAboutUsActivity(context)
        }

        cl_notification_setting.setOnClickListenerPro {
            UIHelper.gotoNotificationSettingActivity(this)
        }

        btn_logout.setOnClickListenerPro {
            UserCenter.logOut()
        }

        // Reads versionName from this app's own package info and adds a "V " prefix.
        tv_version.text = "V " + packageManager.getPackageInfo(packageName, 0).versionName

        //字体大小设置
        val fontConfig = AppData.appSettingData.fontSize
        // Stored codes 1, 2 and 3 map to the standard, large and extra-large labels. Any other
        // value leaves the label blank.
        tv_font_size.text = when (fontConfig) {
            1 -> "标准"
            2 -> "大"
            3 -> "特大"
            else -> ""
        }
        cl_font_size.setOnClickListener {
            UIHelper.gotoFontSizeSettingActivity(context)
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_setting
    }

    // File deletion runs before clearAllCache, and the engine is reset before it is initialised
    // again.
    private fun clearCache() {
        FileUtils.deleteFile(Const.FILE_IMAGE_PREVIEW)
        FileUtils.deleteFile(Const.FILE_DOWNLOADED)
        CacheUtils.clearAllCache(context)

        //x5 清除缓存
        QbSdk.reset(this)
        // Runs after reset so the web engine is set up again, with no init callback.
        QbSdk.initX5Environment(this, null)

        showToastSuccess("清除缓存成功")
        // The label is set to "0K" directly rather than by measuring the cache again.
        tv_cache.text = "0K"
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView).setTitle(getString(R.string.setting))
                .setBackground(R.color.white)
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }
}
