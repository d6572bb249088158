/*
 * Downloads a file from a URL to a local path with FileDownloader and shows a progress bar on the
 * BaseView while it runs. When the download completes it opens the file by its FILE type. The most
 * recently started task is kept so that pauseDownload acts on it. If downloadListener is set
 * before downloadFile is called, it replaces all of the built-in view handling.
 */
package com.welmeto.app.origin.view.download

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.orhanobut.logger.Logger
import com.pelvovel.universalib.interfaces.DownLoadFileAction
import com.pelvovel.universalib.ktx.openFileByLocal
import com.pelvovel.universalib.origin.mvp.BaseView
import com.pelvovel.universalib.type.FILE
import com.welmeto.app.Const
import com.welmeto.app.ktx.findUrlSuffix
import java.io.File

class DownLoadDelegate(private var mView: BaseView) : DownLoadFileAction {
    /**
     * Each downloadFile call overwrites this field, so pauseDownload reaches only the newest task.
     */
    private var task: BaseDownloadTask? = null

    /**
     * When this is non-null it is used as is, so the default progress bar, error toast and
     * auto-open are skipped.
     */
    var downloadListener: FileDownloadListener? = null

    init {
        // FileDownloader must be set up before getImpl().create is used in downloadFile.
        FileDownloader.setup(mView.getContext())
        FileDownloader.getImpl()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun downloadFile(url: String, name: String, downloadPath: String?) {
        var type: FILE = FILE.UNKNOW
        try {
            // The suffix is uppercased and looked up by constant name. If there is no suffix (the
            // !! throws) or no constant matches, the exception is swallowed and the type stays
            // UNKNOW.
            type = FILE.valueOf(findUrlSuffix(url)!!.toUpperCase())
        } catch (e: Exception) {
        }
        downloadFile(url, name, type, downloadPath)
    }

    override fun downloadFile(url: String, name: String, file: FILE, downloadPath: String?) {
        Logger.e("下载Url=$url")
        // The name is appended with no separator, so the directory must end in one: "/dl/" +
        // "a.pdf" gives "/dl/a.pdf".
        val targetPath = "${downloadPath ?: Const.FILE_DOWNLOADED}$name"
        Logger.e("目标路径=$targetPath")
        task = FileDownloader
                .getImpl().create(url)
                .setPath(targetPath)
                .setListener(getFileDownloadListener(targetPath, file))
        task?.start()
    }

    private fun getFileDownloadListener(targetPath: String, type: FILE): FileDownloadListener {
        return downloadListener ?: object : FileDownloadListener() {
            override fun warn(task: BaseDownloadTask?) {
                Logger.e("warn=${task!!.status}")
            }

            override fun completed(task: BaseDownloadTask?) {
                Logger.e("completed")
                mView.hideProgressBar()
                // The targetPath and type captured here are the ones from the call that created
                // this listener.
                openFile(File(targetPath), type)
            }

            override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                // The bar is shown on pending, and the progress callback leaves it unchanged.
                mView.showProgressBar("加载中...")
            }

            override fun error(task: BaseDownloadTask?, e: Throwable?) {
                Logger.e("error $e")
                mView.showToastFail("打开失败")
                mView.hideProgressBar()
            }

            override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
            }

            override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                Logger.e("paused")
                mView.hideProgressBar()
            }
        }
    }

    override fun openFile(file: File, type: FILE) {
        openFileByLocal(mView.getContext(), file, type)
    }

    override fun pauseDownload() {
        // Does nothing if no download has been started yet.
        task?.pause()
    }
}
