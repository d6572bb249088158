package com.welmeto.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import android.widget.TextView
import com.jh.qiniuplayer.util.GlobalAudioPlayer
import com.jh.qiniuplayer.util.SPHelper
import com.tencent.bugly.crashreport.CrashReport
import com.pelvovel.repository.bean.CheckVersionB
import com.pelvovel.repository.bean.ad.DialogAdB
import com.pelvovel.repository.bean.ad.IndexNoticeB
import com.pelvovel.repository.bean.message.MessageCnt
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.ktx.doubleClick
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.isNotificationEnabled
import com.pelvovel.universalib.ktx.moreThanDays
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.pelvovel.universalib.utils.update.SilentUpdate
import com.welmeto.app.AppData
import com.welmeto.app.R
import com.welmeto.app.origin.view.MVPEventActivity
import com.welmeto.app.ui.activity.presenter.MainPresenterImpl
import com.welmeto.app.ui.dialog.AgreementNoticeDialog
import com.welmeto.app.ui.dialog.ImageDialog
import com.welmeto.app.view.dialog.OpenNotificationHintDialog
import com.welmeto.app.view.dialog.UpdateHintDialog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Calendar

class MainActivity : MVPEventActivity<MainActivity, MainPresenterImpl>(),
    View.OnClickListener {

    override fun getLayoutResID(): Int = R.layout.activity_main


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A "toDiscover" extra switches tabs by clicking tvDiscover; any other intent is left to
        // the presenter.
        if (intent.getBooleanExtra("toDiscover", false)) {
            findViewById<TextView>(R.id.tvDiscover).performClick()
        } else {
            mPresenter.onNewIntent(intent)
        }
    }

    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        super.onSaveInstanceState(outState, outPersistentState)
        mPresenter.saveStatus(outState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mPresenter.saveStatus(outState)
    }


    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        //初始化bugly
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)

    }


    override fun afterViewAttach(savedInstanceState: Bundle?) {
        //兼容旧的播放器
        val oldList = SPHelper.getAudioPlayList()
        oldList.getOrNull(0)?.also {
            if (it.isRedRingAudio()) {
                oldList.forEach { oldItem ->
                    oldItem.audioUrl = ""
                }
            }
        }
        GlobalAudioPlayer.mInstance.audioList = oldList
        mPresenter.initViews(savedInstanceState)
        mPresenter.refreshUserInfo()

        // Dialog chain starts here: index notice, then text notices, then update check, then ad on
        // update cancel, then notification hint on ad dismiss.
        startDialogRequest()

    }

    private fun startDialogRequest() {
        mPresenter.getIndexNotice()
    }


    override fun onClick(v: View?) {
        // Each tab view's tag must hold an integer string; a null or non-numeric tag throws
        // NumberFormatException.
        setCurrentFragment(v?.tag.toString().toInt())
    }

    private fun setCurrentFragment(chooseIndex: Int) {
        mPresenter.selectFragment(chooseIndex)
    }


    override fun onResume() {
        super.onResume()
        mPresenter.onResume()
        getMessageCnt()
    }

    @Suppress("kotlin:S6514")
    fun getMessageCnt() {
        mPresenter.getMessageCnt()
    }

    fun update(result: CheckVersionB) {

        SilentUpdate.update(result.url, result.version, true) { confirmListener, cancelListener ->
            val dialog = UpdateHintDialog().apply {
                checkInstallPermission(confirmListener, cancelListener)
                onConfirmListener = { confirmListener() }
                // Declining the update continues the chain with the dialog ad; confirming does
                // not.
                onCancelListener = {
                    cancelListener()
                    mPresenter.getDialogAd()
                }
                updateText = result.remark
                versionText = "v${result.version}"
            }
            dialog.show(this)
        }

    }


    fun showDialogAd(result: DialogAdB.AdInfoBean) {
        // picUrl and link must be non-null or this throws before any dialog is shown.
        val picUrl = result.picUrl!!
        val link = result.link!!
        val newInstance = ImageDialog.getNewInstance(picUrl, link)
        newInstance.setOnDialogListener(
            object : BaseDialog.OnDialogListener {
                override fun onDismiss() {
                    showOpenNotificationDialog()
                }
            }
        )
        newInstance.show(this)
    }

    fun showIndexNoticeDialog(result: IndexNoticeB) {

        // title and content must be non-null; the notice is marked shown only when the user
        // agrees, and dismiss always continues with text notices.
        val title = result.title!!
        val content = result.content!!
        val dialog = AgreementNoticeDialog.newInstance(title, content)
        dialog.onAgree = {
            RepositoryFactory.local().localMiscRepository().saveIndexNoticeHasShow(result.id)
        }
        dialog.setOnDialogListener(object : BaseDialog.OnDialogListener {
            override fun onDismiss() {
                mPresenter.getTextNotice()
            }
        })
        dialog.show(this)

    }

    /**
     * Shows the notices one at a time: each dismiss re-enters with the same list after its head
     * was removed, so three notices give three dialogs, then the empty list triggers the update
     * check.
     */
    fun showTextNoticeDialog(result: ArrayList<IndexNoticeB>) {
        if (result.isNotEmpty()) {
            val title = result[0].title!!
            val content = result[0].content!!
            val dialog = AgreementNoticeDialog.newInstance(title, content, true).apply {
                setOnDialogListener(
                    object : BaseDialog.OnDialogListener {
                        override fun onDismiss() {
                            showTextNoticeDialog(result)
                        }
                    }
                )
            }
            dialog.show(this)
            // Removal happens after show so the next dismiss sees the following notice; result is
            // mutated and must not be shared.
            result.removeAt(0)
        } else {
            mPresenter.checkUpdate()
        }

    }


    // Install permission is not checked; neither listener is invoked here.
    fun checkInstallPermission(
        confirmListener: () -> Unit,
        cancelListener: () -> Unit,
    ) {
    }

    fun showOpenNotificationDialog() {
        val notificationHintTime = RepositoryFactory.local().localMiscRepository().getNotificationHintTime()
        // A stored time of 0 means never prompted; otherwise the hint repeats at most once per 7
        // days and only while notifications are off.
        if (notificationHintTime == 0L || notificationHintTime.moreThanDays(7)) {
            if (!isNotificationEnabled(context)) {
                OpenNotificationHintDialog().show(this)
                // The time is saved only when the dialog was shown, so enabling notifications
                // leaves the timer unchanged.
                RepositoryFactory.local().localMiscRepository().saveNotificationHintTime(
                    Calendar.getInstance().time.time
                )
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAskMsgRedPoint(event: MessageCnt) {
        // A count of zero or less hides the red dot.
        if (event.totalCnt > 0) {
            findViewById<View>(R.id.view_notification).visible()
        } else {
            findViewById<View>(R.id.view_notification).gone()
        }
    }


    override fun onBackPressed() {
        // A second back press within 2000 ms exits the whole app; the first only shows a toast.
        doubleClick({
            showToast("再按一次退出程序")
        }, {
            //确定退出系统
            AppData.exitApp()
        }, 2000)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        mPresenter.onActivityResult(requestCode, resultCode, data)
    }


}
