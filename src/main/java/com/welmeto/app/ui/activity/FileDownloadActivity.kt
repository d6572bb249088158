/*
 * Shows one remote file and downloads it through a DownLoadDelegate that is bound to this
 * activity's lifecycle. afterViewAttach reads the URL and size from the intent and works out the
 * file name and FILE type from the URL suffix. It then installs the download listener, and only
 * after that starts the download, or defers it behind a confirm button. The listener's progress
 * callback moves the progress bar. On completion the bar is swapped for the target path and an
 * action button, which opens PDFs in the in-app preview and hands other files to the delegate's
 * openFile.
 */
package com.welmeto.app.ui.activity

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.orhanobut.logger.Logger
import com.pelvovel.universalib.ktx.copyContent
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.ToolBarManager
import com.pelvovel.universalib.type.FILE
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.ktx.findUrlSuffix
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.MVPBaseActivity
import com.welmeto.app.origin.view.download.DownLoadDelegate
import com.welmeto.app.ui.activity.presenter.FileDownloadPresenter
import com.welmeto.app.utils.UIHelper
import kotlinx.android.synthetic.main.activity_file_download.*
import java.io.File

class FileDownloadActivity : MVPBaseActivity<FileDownloadActivity, FileDownloadPresenter>() {
    /**
     * Created and registered as a lifecycle observer in beforeViewAttach, so it already exists
     * when afterViewAttach and the listeners use it.
     */
    private lateinit var downloader: DownLoadDelegate

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        downloader = DownLoadDelegate(this)
        lifecycle.addObserver(downloader)
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        initToolBar()
        // A missing extra becomes empty, which shows a toast and returns after the toolbar is set
        // up, leaving the rest of the screen uninitialised.
        var url = intent.getStringExtra("downloadUrl") ?: ""
        if (url == "") {
            toast("该文件不存在")
            return
        }
        val fileName = getName(url)
        // The suffix is uppercased and matched against the enum constant names, so "report.pdf"
        // gives "PDF" and FILE.PDF. Any suffix with no matching constant makes valueOf throw, and
        // the type falls back to UNKNOW.
        val fileType = try {
            FILE.valueOf(url.findUrlSuffix().toUpperCase())
        } catch (e: Exception) {
            FILE.UNKNOW
        }

        tv_file_size.text = intent.getStringExtra("fileSize")
        tv_file_name.text = fileName

        initView(fileType)
        // The listener must be set before checkNetworkState, which may start the download at once,
        // so that no callbacks are missed.
        initDownloadDelegate(fileType)
        checkNetworkState(url, fileName, fileType)
    }

    // Without Wi-Fi and no local copy, the download waits for the user's confirmation
    private fun checkNetworkState(url: String, fileName: String, fileType: FILE) {
        // The local-copy check looks for the file name under Const.FILE_DOWNLOADED.
        if (isConnectWifi() || isFileExist(Const.FILE_DOWNLOADED + fileName)) {
            downloader.downloadFile(url, fileName)
        } else {
            view_download_progress.gone()
            tv_action_btn.visible()
            tv_action_btn.text = "现在下载可能消耗流量，点击确认下载"
            tv_action_btn.setOnClickListener {
                tv_action_btn.gone()
                view_download_progress.visible()
                downloader.downloadFile(url, fileName)
            }
        }
    }

    private fun initView(fileType: FILE) {
        // An imageSrc of -1 means the type has no icon, so its short name is shown as text
        // instead.
        if (fileType.imageSrc != -1) {
            iv_file_type.setImageDrawable(resources.getDrawable(fileType.imageSrc))
        } else {
            tv_file_type.text = fileType.shortName
        }
    }

    private fun initDownloadDelegate(fileType: FILE) {
        downloader.downloadListener = object : FileDownloadListener() {
            override fun warn(task: BaseDownloadTask?) {
                Logger.e("warn=${task!!.status}")
            }

            override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
            }

            override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
            }

            override fun completed(task: BaseDownloadTask) {
                downloadComplete(task, fileType)
            }

            // The percentage is computed in float to avoid integer division, so 512 of 2048 bytes
            // gives 25. The animated overload is used only above API level N.
            override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                view_download_progress.run {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                        setProgress((soFarBytes / totalBytes.toFloat() * 100).toInt(), true)
                    } else {
                        progress = (soFarBytes / totalBytes.toFloat() * 100).toInt()
                    }
                }
            }

            override fun error(task: BaseDownloadTask?, e: Throwable?) {
                showToastFail("文件下载失败")
            }
        }
    }

    private fun downloadComplete(task: BaseDownloadTask, fileType: FILE) {
        view_download_progress.gone()
        tv_action_btn.visible()
        tv_target_path.text = "目标文件路径：${task.targetFilePath}"
        // Tapping the path copies it to the clipboard and confirms this with a toast.
        tv_target_path.setOnClickListener {
            copyContent(task.targetFilePath) { toast(this, "路径复制成功") }
        }
        tv_target_path.visible()

        if (fileType == FILE.PDF) {
            tv_action_btn.text = "打开PDF文件"
            tv_action_btn.setOnClickListener {
                UIHelper.gotoPdfPreviewActivity(
                    this@FileDownloadActivity, task.targetFilePath)
            }
        } else {
            tv_action_btn.text = "选择文件打开方式"
            tv_action_btn.setOnClickListener { downloader.openFile(File(task.targetFilePath), fileType) }
        }
    }

    fun getName(url: String): String {
        val type = url.findUrlSuffix()
        val name = url.substring(0, url.indexOf(".$type"))
        val fileName = name.substring(name.lastIndexOf("/") + 1, name.length)
        return "$fileName.$type"
    }

    private fun isConnectWifi(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // Returns false when there is no active network, when it is not connected, or when it is
        // connected but not over Wi-Fi.
        return networkInfo != null && networkInfo.isConnected && networkInfo.type == ConnectivityManager.TYPE_WIFI
    }

    /**
     * Returns false for an empty path and for a path that points to a directory.
     */
    fun isFileExist(filePath: String): Boolean {
        if (TextUtils.isEmpty(filePath)) return false
        val file = File(filePath)
        return file.exists() && file.isFile()
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity as Activity, R.color.white)
        ToolBarManager.with(currentActivity, contentView)
            .setTitle("文件浏览")
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_file_download
    }
}
