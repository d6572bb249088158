/*
 * Runs one FileDownloader task for a font and relays its callbacks to a replaceable listener,
 * keeping a percentage text as it goes. downloadFile puts the delegate into a companion map under
 * its font id. Pausing, completing or failing removes it, so checkFontFileIsDownLoading finds a
 * delegate from the start of its task until one of those callbacks. A reopened screen can look the
 * delegate up and attach its own listener with setDownloadListener.
 */
package org.readium.r2.navigator

import android.content.Context
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader

/**
 * Downloads one reader font and reports its progress. A running download can be found again by its
 * font id (checkFontFileIsDownLoading), so a reopened font dialog can attach its own listener.
 */
class FontTypeDownloadDelegate(
    context: Context,
    private val fontId: Int,
    private var listener: FontFileDownloadListener?
) {

    /** Progress as a percentage text, e.g. "42%". */
    var currentProgress: String = "0%"
        private set

    init {
        // FileDownloader needs setup with a context before getImpl is used in downloadFile. It is
        // repeated for each new delegate.
        FileDownloader.setup(context)
    }

    fun setDownloadListener(listener: FontFileDownloadListener?) {
        this.listener = listener
    }

    /** Downloads url to path (the full file path); fileName names the font file. */
    fun downloadFile(url: String, fileName: String, path: String) {
        // The delegate is registered before start, so a lookup succeeds even before the first
        // callback. A second download of the same font replaces the entry.
        downloading[fontId] = this
        FileDownloader.getImpl().create(url)
            .setPath(path)
            .setListener(object : FileDownloadListener() {
                override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    listener?.pending(task, soFarBytes, totalBytes)
                }

                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    // Progress is skipped when the total is unknown or zero. The Long product
                    // avoids Int overflow: 45,000,000 of 100,000,000 bytes gives 4,500,000,000 /
                    // 100,000,000 = 45%.
                    if (totalBytes > 0) {
                        currentProgress = "${(soFarBytes.toLong() * 100 / totalBytes)}%"
                    }
                    listener?.progress(task, soFarBytes, totalBytes, currentProgress)
                }

                override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    downloading.remove(fontId)
                    listener?.paused(task, soFarBytes, totalBytes)
                }

                override fun completed(task: BaseDownloadTask?) {
                    downloading.remove(fontId)
                    currentProgress = "100%"
                    listener?.completed(task)
                }

                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    downloading.remove(fontId)
                    listener?.error(task, e)
                }

                override fun warn(task: BaseDownloadTask?) {
                    listener?.warn(task)
                }
            })
            .start()
    }

    interface FontFileDownloadListener {
        fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int)
        fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int, currentProgress: String)
        fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int)
        fun completed(task: BaseDownloadTask?)
        fun error(task: BaseDownloadTask?, e: Throwable?)
        fun warn(task: BaseDownloadTask?)
    }

    companion object {
        /**
         * One entry per font id, shared by all delegates.
         */
        private val downloading = mutableMapOf<Int, FontTypeDownloadDelegate>()

        /** The running download of this font, or null. */
        fun checkFontFileIsDownLoading(fontId: Int): FontTypeDownloadDelegate? = downloading[fontId]
    }
}
