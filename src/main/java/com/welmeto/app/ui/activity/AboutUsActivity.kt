/*
 * Shows an about screen with the installed version, a white status bar and toolbar, and rows for
 * rating, a help web page and sharing a web link to WeChat. During setup it asks the remote
 * repository for the latest version. The reply decides what the update row does, so that row has
 * no click listener until the request succeeds. Picking an update shows a dialog whose buttons
 * pass the choice back to SilentUpdate's callbacks.
 */
package com.welmeto.app.ui.activity

import android.os.Bundle
import com.umeng.socialize.bean.SHARE_MEDIA
import com.pelvovel.repository.bean.CheckVersionB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.sharesdk.ShareCenter
import com.pelvovel.universalib.ktx.openMark
import com.pelvovel.universalib.ktx.setOnClickListenerPro
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.utils.update.SilentUpdate
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.utils.MiscUtil
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.dialog.UpdateHintDialog
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseViewActivity() {
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        // The package manager supplies the versionName, so a package at 1.2.0 shows "V 1.2.0".
        tv_version.text = "V " + packageManager.getPackageInfo(packageName, 0).versionName

        StatusBarCenter.setColor(currentActivity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
                .setBackground(R.color.white)
                .setTitle("关于我们")
                .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
        // 好评
        fl_evaluate.setOnClickListenerPro {
            this.openMark()
        }
        // 帮助博客
        fl_blog.setOnClickListenerPro {
            UIHelper.gotoWebViewActivity(this, "https://help.circle-app.example/", "官方帮助博客", false)
        }
        // 分享
        fl_share_app.setOnClickListenerPro {
            ShareCenter.shareWeb(this, "https://m.circle-app.example/", "小红圈WeRed", "分享创造价值", R.mipmap.ic_launcher, SHARE_MEDIA.WEIXIN)//分享应用
        }
        // This runs after the views are set up, because its callback attaches a listener to
        // fl_update.
        checkUpdate()
    }

    private fun checkUpdate() {
        RepositoryFactory.remote().misc()
                .checkVersion()
                .subscribe(object : OnRequestObserver<CheckVersionB>() {
                    override fun onSucceed(result: CheckVersionB?): Boolean {
                        // A null result passes a null version here; the update branch later
                        // unwraps result with !!, which relies on this check never being true for
                        // a null result.
                        if (MiscUtil.checkNeedUpdate(result?.version)) {
                            fl_update.setOnClickListener {
                                update(result!!)
                            }
                        } else{
                            fl_update.setOnClickListener {
                                toast(this@AboutUsActivity, "当前已是最新版本")
                            }
                        }
                        // The base class's return value is passed through unchanged.
                        return super.onSucceed(result)
                    }
                })
    }

    fun update(result: CheckVersionB) {
        // intervalDay is static state on SilentUpdate, and it is set to 0 before every manual
        // update.
        SilentUpdate.intervalDay = 0
        // SilentUpdate passes in confirm and cancel actions, and the dialog forwards its button
        // presses to them.
        SilentUpdate.update(result.url, result.version, true) { confirm, cacel ->
            UpdateHintDialog().apply {
                onConfirmListener = {
                    confirm.invoke()
                }
                onCancelListener = {
                    cacel.invoke()
                }
                updateText = result.remark
                versionText = "v${result.version}"
            }.show(this)
        }
    }

    // The kotlinx synthetic fl_ and tv_ references resolve against this layout.
    override fun getLayoutResID(): Int {
        return R.layout.activity_about_us
    }
}
