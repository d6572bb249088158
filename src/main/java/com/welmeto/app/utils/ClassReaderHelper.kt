/*
 * Fetches a course book's download URL, downloads the EPUB file, loads the book's basic info and
 * then opens it through the ReaderHelper base. Control runs from getBookDownloadDetail to
 * startDownload, then from download completion to getBookBasicInfo and on to openEpubBook.
 * startActivity later reads the bookId and bookBasicInfo fields that this chain fills in. The
 * isTrail flag is fixed per instance and picks both the trialRead value sent to the server and a
 * separate cached file name, so trial and full copies are stored apart.
 */
package com.welmeto.app.utils

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.pelvovel.repository.bean.BookDownloadB
import com.pelvovel.repository.bean.discover.BookBasicInfoB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.CombineDisposable
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.origin.view.BaseActivity
import com.welmeto.app.AppData
import com.welmeto.app.Const
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.download.DownLoadDelegate
import com.welmeto.app.ui.activity.ReaderEpubActivity
import io.reactivex.disposables.Disposable
import org.readium.r2.testapp.ReaderHelper
import java.io.File
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

class ClassReaderHelper constructor(context: BaseActivity, val isTrail: Boolean) :
    ReaderHelper(context) {
    private lateinit var downloader: DownLoadDelegate//下载器

    private val combineDisposable by lazy { CombineDisposable() }

    /**
     * Both are read by startActivity: bookId is set by getBookDownloadDetail or startDownload,
     * while bookBasicInfo is set only after getClassBasicInfo succeeds.
     */
    private var bookId = ""
    private var bookBasicInfo: BookBasicInfoB? = null

    fun getBookDownloadDetail(bookId: String) {
        // Proceeds only when combineDisposable.isDisposable reports true for this key, otherwise
        // it returns without a request; onStart below registers the subscription under the same
        // key.
        if (!combineDisposable.isDisposable("getBookDownloadDetail")) return
        this.bookId = bookId
        val body = RequestBodyHelper()
                .addRaw("bookId", bookId)
                .addRaw("trialRead", if (isTrail) 1 else 0)
                .addRaw("from", 1)
                .builder()
        RepositoryFactory.remote().discover().getBookDownloadDetail(body).subscribe(object :
                OnRequestObserver<BookDownloadB>() {
            override fun onStart(d: Disposable) {
                super.onStart(d)
                combineDisposable.addDisposable("getBookDownloadDetail", d)
            }

            override fun onSucceed(result: BookDownloadB?): Boolean {
                // startDownload sets bookId itself too, so calling it directly with a known URL
                // still leaves startActivity a bookId.
                startDownload(result!!.bookUrl, bookId)
                return true
            }

        })
    }

    fun startDownload(bookUrl: String, bookId: String) {
        context.showProgressBar()
        this.bookId = bookId
        downloader = DownLoadDelegate(context)
        val lifecycle = context.lifecycle
        lifecycle.addObserver(downloader)
        val bookName = getBookFileName(bookId, isTrail)

        // Only completed and error act; the other callbacks are empty, so the progress bar stays
        // up until an info request fails or a download error hides it.
        downloader.downloadListener = object : FileDownloadListener() {
            override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {

            }

            override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {

            }

            override fun completed(task: BaseDownloadTask) {
                getBookBasicInfo(bookId, bookName)
                // startServer is called right after getBookBasicInfo returns, not from that
                // request's success callback.
                startServer()
            }

            override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {

            }

            override fun error(task: BaseDownloadTask?, e: Throwable?) {
                context.showToastFail("专栏读取失败")
                context.hideProgressBar()
            }

            override fun warn(task: BaseDownloadTask?) {

            }
        }
        downloader.downloadFile(bookUrl, bookName, Const.BOOK_DOWNLOADED)
    }

    private fun getBookBasicInfo(bookId: String, bookName: String) {
        if (!combineDisposable.isDisposable("getBookBasicInfo")) return
        RepositoryFactory.remote().discover().getClassBasicInfo(bookId).subscribe(object :
                OnRequestObserver<BookBasicInfoB>() {
            override fun onStart(d: Disposable) {
                super.onStart(d)
                combineDisposable.addDisposable("getBookBasicInfo", d)
            }

            override fun onSucceed(result: BookBasicInfoB?): Boolean {
                bookBasicInfo = result
                // The path is the plain concatenation Const.BOOK_DOWNLOADED + bookName, the same
                // one downloadFile wrote to and checkBookIsExit tests.
                openEpubBook(bookId, bookName, Const.BOOK_DOWNLOADED + bookName)
                return true
            }

            override fun onFailure(message: String?, code: String): Boolean {
                context.hideProgressBar()
                return super.onFailure(message, code)
            }

            override fun onFail(message: String?) {
                super.onFail(message)
                context.hideProgressBar()
            }
        })
    }

    fun checkBookIsExit(bookId: String): Boolean {
        val bookName = getBookFileName(bookId, isTrail)
        val file = File(Const.BOOK_DOWNLOADED + bookName)
        return file.exists()
    }

    override fun startActivity(bundle: Bundle) {
        // bookBasicInfo must already be set here, because its cover is read with !!; any open
        // reader is closed through AppData first.
        AppData.closeReaderActivity()
        val intent = Intent(context, ReaderEpubActivity::class.java)
        bundle.putString("bookId", bookId)
        bundle.putString("cover", bookBasicInfo!!.cover)
        bundle.putSerializable("bookBasicData", bookBasicInfo)
        bundle.putBoolean("isTrail", isTrail)
        intent.putExtras(bundle)
        context.startActivity(intent)
    }

    fun getBookFileName(bookId: String, trail: Boolean): String {
        // Example: bookId "42" with trail true hashes "book_42_preview" into a 32-character hex
        // name, and with trail false it hashes "book_42".
        return ("book_" + bookId + (if (trail) "_preview" else ""))
                .run { md5(this) }
    }

    fun md5(string: String): String {
        if (TextUtils.isEmpty(string)) {
            return ""
        }
        val hash: ByteArray
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.toByteArray())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            return ""
        }
        val hex = StringBuilder()
        for (aHash in hash) {
            // Masking with 0xFF maps signed bytes to 0..255, so -1 becomes "ff"; values below 16
            // give one digit and get a leading 0, so 0x0a becomes "0a".
            val s = Integer.toHexString(aHash.toInt() and 0xFF)
            if (s.length == 1)
                hex.append("0")
            hex.append(s)
        }

        return hex.toString()
    }
}
