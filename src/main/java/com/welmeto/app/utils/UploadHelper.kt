/*
 * Uploads local files, or one content Uri, either straight to Qiniu storage or through the app's
 * own multipart upload endpoints. Each upload first asks the server for a token for a category
 * string, and the token's type field picks the Qiniu path or the default path. Both paths turn the
 * file list into an RxJava chain built with concatMap, so files go up one after another and the
 * first failure ends the whole chain. Results come back through UploadListener: one
 * singleUploadSuccess per file, then either allUploadSuccess or uploadFail. When a BaseView is
 * supplied, its progress bar is shown at the token request and hidden when the chain finishes or
 * fails.
 */
package com.welmeto.app.utils

import android.content.Context
import android.net.Uri
import com.orhanobut.logger.Logger
import com.qiniu.android.common.AutoZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCancellationSignal
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import com.pelvovel.repository.bean.UploadImageResultB
import com.pelvovel.repository.bean.UploadTokenB
import com.pelvovel.repository.bean.post.UploadVoiceB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.ktx.toastFail
import com.pelvovel.universalib.origin.mvp.BaseView
import com.pelvovel.universalib.utils.FileUtils
import com.welmeto.app.backend.observer.OnRequestObserver
import io.reactivex.Observable
import io.reactivex.ObservableSource
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Random

/**
 * Per-instance state: the optional view drives the progress bar, the context serves toasts and
 * content resolving, and the cancel flag is polled by Qiniu uploads.
 */
class UploadHelper {

    private val mView: BaseView?
    private val context: Context
    /**
     * Polled by the UpCancellationSignal of every Qiniu upload from this instance. Only
     * cancelUpload sets it and nothing here clears it, so later Qiniu uploads on the same instance
     * are also signalled as cancelled.
     */
    private var isCancelUpload: Boolean = false

    /**
     * getUploadToken maps these types to token categories: 1 to "private", 2 to "public", 3 to
     * "sound". uploadByDefault maps them to an endpoint.
     */
    companion object {
        private const val UPLOAD_TYPE_FILE_PRIVATE = 1//私密图片
        private const val UPLOAD_TYPE_FILE_PUBLISH = 2//发布的图片
        private const val UPLOAD_TYPE_VOICE = 3//语音
        /**
         * Holds 62 characters, and getRandomString draws each character from it independently.
         */
        const val BASE_STR = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
    }

    /**
     * With a view, the progress bar is shown and hidden around uploads.
     */
    constructor(mView: BaseView) {
        this.mView = mView
        this.context = mView.context
    }

    /**
     * Without a view, every mView?. call is skipped, so no progress UI appears and only the
     * listener reports the outcome.
     */
    constructor(context: Context) {
        this.context = context
        this.mView = null
    }

    /**
     * 上传发布的图片
     *
     * @param filePath  图片地址
     */
    fun uploadPublishImage(filePath: ArrayList<String>, callBack: UploadListener) {
        // Takes the "public" token. On the Qiniu path the domain plus key is used as both URLs,
        // with no show-URL request.
        uploadWithFilePath(filePath, UPLOAD_TYPE_FILE_PUBLISH, callBack)
    }

    /**
     * 上传私密的图片
     * 传本地的图片路径
     */
    fun uploadPrivateImage(filePath: List<String>, callBack: UploadListener) {
        // Takes the "private" token. On the Qiniu path the show URL is fetched from the server
        // after each upload.
        uploadWithFilePath(filePath, UPLOAD_TYPE_FILE_PRIVATE, callBack)
    }

    /**
     * 上传语音
     *
     * @param filePath  文件path
     */
    fun uploadVoice(filePath: String, callBack: UploadListener) {
        // Wraps the single path in a one-item list so it shares the list-based pipeline.
        uploadWithFilePath(arrayListOf(filePath), UPLOAD_TYPE_VOICE, callBack)
    }

    /**
     * 上传文件
     *
     * @param filePath  文件path
     */
    fun uploadFile(filePath: String, callBack: UploadListener) {
        // Generic files reuse the private category, so they get a "private" token and the private
        // default endpoint.
        uploadWithFilePath(arrayListOf(filePath), UPLOAD_TYPE_FILE_PRIVATE, callBack)
    }

    /**
     * 获取上传文件token，根据token和type进行文件上传
     */
    private fun uploadWithFilePath(filePath: List<String>, uploadType: Int, callBack: UploadListener) {
        // An empty list only shows a toast. No token is requested and no listener method is
        // called.
        if (filePath.isEmpty()) {
            toastFail(context, "上传文件不能为空")
            return
        }
        // The token's domain and token string are used only on the Qiniu path. The default path
        // sends the files with the same uploadType.
        this.getUploadToken(uploadType, {
            // Type 0 picks Qiniu, and any other value falls back to the app's own endpoints.
            if (it.type == 0 /*七牛*/) {
                uploadByQiniu(filePath, token = it.token, uploadType = uploadType, callBack = callBack, domain = it.domain)
            } else {
                uploadByDefault(filePath, uploadType, callBack)
            }
        }, {
            // A token failure goes straight to uploadFail with the server message, or with "" when
            // that message is null.
            callBack.uploadFail(context, it)
        })
    }

    /**
     * This overload always goes through Qiniu, whatever the token type, and it skips the empty
     * check because it wraps a single Uri.
     */
    fun uploadFile(uri: Uri, callBack: UploadListener) {
        this.getUploadToken(UPLOAD_TYPE_FILE_PRIVATE, {
            // The token's type field is not read here.
            uploadByQiniuWithUri(arrayListOf(uri), token = it.token, uploadType = UPLOAD_TYPE_FILE_PRIVATE, callBack = callBack, domain = it.domain)
        }, {
            callBack.uploadFail(context, it)
        })
    }

    /**
     * 获取上传token
     */
    private fun getUploadToken(uploadType: Int, onSuccess: ((token: UploadTokenB) -> Unit), onFailure: ((msg: String) -> Unit)) {
        // The bar stays visible after a successful token fetch and is hidden only at the end of
        // the upload chain or on a failure.
        mView?.showProgressBar()
        // Any type outside the three constants falls back to "public".
        val type = when (uploadType) {
            UPLOAD_TYPE_FILE_PRIVATE -> "private"
            UPLOAD_TYPE_FILE_PUBLISH -> "public"
            UPLOAD_TYPE_VOICE -> "sound"
            else -> "public"
        }
        RepositoryFactory.remote().upload().getUploadToken(type).subscribe(object : OnRequestObserver<UploadTokenB>() {
            override fun onSucceed(result: UploadTokenB?): Boolean {
                // A null result throws here instead of calling onSuccess.
                onSuccess(result!!)
                return true
            }

            override fun onFail(message: String?) {
                super.onFail(message)
                mView?.hideProgressBar()
                // The bar is hidden before onFailure runs, because no upload chain will start to
                // hide it.
                onFailure(message ?: "")
            }
        })
    }

    /**
     * 使用默认服务进行上传
     */
    private fun uploadByDefault(filePaths: List<String>, uploadType: Int, callBack: UploadListener) {
        // Public callers only ever pass one of the three constants, so one branch always runs.
        when (uploadType) {
            UPLOAD_TYPE_FILE_PRIVATE -> {
                uploadByDefaultWithPrivateImage(filePaths, callBack)
            }
            UPLOAD_TYPE_FILE_PUBLISH -> {
                uploadByDefaultWithPublishImage(filePaths, callBack)
            }
            UPLOAD_TYPE_VOICE -> {
                uploadByDefaultWithVoice(filePaths, callBack)
            }
        }
    }

    private fun uploadByDefaultWithVoice(filePaths: List<String>, callBack: UploadListener) {
        // concatMap subscribes to the next file's source only after the previous one completes, so
        // uploads run one at a time in list order.
        Observable.fromIterable(filePaths).concatMap { filePath ->
            ObservableSource<Unit> { observable ->
                val file = File(filePath)
                // Takes the extension with its dot. For "/x/clip.m4a", end points at the last '.',
                // so start is ".m4a".
                val end = filePath.lastIndexOf(".")
                val start = filePath.substring(end)
                // The part name is the current epoch milliseconds plus that extension, for example
                // 1700000000000 + ".m4a", and it is sent in a form field named "file".
                val formData = MultipartBody.Part.createFormData("file", Calendar.getInstance().time.time.toString() + start, RequestBody.create(MultipartBody.FORM, file))
                // Each file's source ends only when this request calls back, which is what holds
                // concatMap to one request at a time.
                RepositoryFactory.remote().upload().uploadVoice(formData).subscribe(object : OnRequestObserver<UploadVoiceB>() {
                    override fun onSucceed(result: UploadVoiceB?): Boolean {
                        // A missing url throws, while a missing downloadUrl becomes "".
                        callBack.singleUploadSuccess(result!!.url!!, result.downloadUrl ?: "", filePath)
                        // Completing moves concatMap on to the next path. Once every path has
                        // completed, doOnComplete fires.
                        observable.onComplete()
                        return true
                    }

                    override fun onFail(e: String?) {
                        // The error ends the chain, so the remaining files are not uploaded and
                        // the error consumer below reports the message.
                        observable.onError(RuntimeException(e))
                        super.onFail(e)
                    }
                })
            }
        }.doOnComplete {
            mView?.hideProgressBar()
            callBack.allUploadSuccess()
        }.subscribe({ }, {
            mView?.hideProgressBar()
            callBack.uploadFail(context, it.message)
        })
    }

    /**
     * Same one-at-a-time flow as the voice upload, posting to the private image endpoint.
     */
    private fun uploadByDefaultWithPrivateImage(filePaths: List<String>, callBack: UploadListener) {
        Observable.fromIterable(filePaths).concatMap { filePath ->
            ObservableSource<Unit> { observable ->
                val file = File(filePath)
                val end = filePath.lastIndexOf(".")
                val start = filePath.substring(end)
                val formData = MultipartBody.Part.createFormData("file", Calendar.getInstance().time.time.toString() + start, RequestBody.create(MultipartBody.FORM, file))
                RepositoryFactory.remote().upload().uploadPrivateV2(formData).subscribe(object : OnRequestObserver<UploadImageResultB>() {
                    override fun onSucceed(result: UploadImageResultB?): Boolean {
                        // Both the url and the downloadUrl from the response go to the listener.
                        callBack.singleUploadSuccess(result!!.url, result.downloadUrl, filePath)
                        observable.onComplete()
                        return true
                    }

                    override fun onFail(e: String?) {
                        observable.onError(RuntimeException(e))
                        super.onFail(e)
                    }
                })
            }
        }.doOnComplete {
            mView?.hideProgressBar()
            callBack.allUploadSuccess()
        }.subscribe({ }, {
            mView?.hideProgressBar()
            callBack.uploadFail(context, it.message)
        })
    }

    /**
     * Same one-at-a-time flow, posting to the public image endpoint.
     */
    private fun uploadByDefaultWithPublishImage(filePaths: List<String>, callBack: UploadListener) {
        Observable.fromIterable(filePaths).concatMap { filePath ->
            ObservableSource<Unit> { observable ->
                val file = File(filePath)
                val end = filePath.lastIndexOf(".")
                val start = filePath.substring(end)
                val formData = MultipartBody.Part.createFormData("file", Calendar.getInstance().time.time.toString() + start, RequestBody.create(MultipartBody.FORM, file))
                RepositoryFactory.remote().upload().uploadPublic(formData).subscribe(object : OnRequestObserver<String>() {
                    override fun onSucceed(result: String?): Boolean {
                        // The returned string is passed as both the url and the showUrl.
                        callBack.singleUploadSuccess(result!!, result, filePath)
                        observable.onComplete()
                        return true
                    }

                    override fun onFail(e: String?) {
                        observable.onError(RuntimeException(e))
                        super.onFail(e)
                    }
                })
            }
        }.doOnComplete {
            mView?.hideProgressBar()
            callBack.allUploadSuccess()
        }.subscribe({ }, {
            mView?.hideProgressBar()
            callBack.uploadFail(context, it.message)
        })
    }

    /**
     * 使用七牛的服务进行上传
     */
    private fun uploadByQiniuWithUri(uris: ArrayList<Uri>, token: String, uploadType: Int, callBack: UploadListener, domain: String) {
        // Qiniu flow for Uris. Each Uri's source completes or fails from the Qiniu callback, so
        // Uris upload one at a time and the first failure stops the rest.
        Observable.fromIterable(uris).concatMap { uri ->
            ObservableSource<Unit> { observable ->
                uploadSingleByQiniu(uri = uri, token = token, uploadType = uploadType, domain = domain, onSingleSuccess = { uploadUrl: String, showUrl: String, filePath: String ->
                    callBack.singleUploadSuccess(uploadUrl, showUrl, filePath)
                    observable.onComplete()
                }, onSingleFail = {
                    observable.onError(RuntimeException(it))
                }, onProgressUpdate = {
                    callBack.uploadProgressUpdate(it)
                })
            }
        }.doOnComplete {
            // Reached only after every Uri's show-URL request has succeeded.
            mView?.hideProgressBar()
            callBack.allUploadSuccess()
        }.subscribe({ }, {
            // The bar may already be hidden by the Qiniu failure branch, so this call can repeat
            // that hide.
            mView?.hideProgressBar()
            callBack.uploadFail(context, it.message)
        })
    }

    /**
     * Uri variant of the single Qiniu upload. uploadType is not read, so every Uri upload asks the
     * server for a show URL.
     */
    private fun uploadSingleByQiniu(uri: Uri, token: String, uploadType: Int, domain: String, onSingleSuccess: ((uploadUrl: String, showUrl: String, filePath: String) -> Unit), onSingleFail: ((msg: String) -> Unit), onProgressUpdate: ((percent: Double) -> Unit)) {
        // A null display name becomes "". With "", generateFileName returns 12 random characters
        // plus "_" and the timestamp.
        val generateFileName = generateFileName(FileUtils.getFileName(context, uri) ?: "")
        // Builds a new UploadManager for each file, and AutoZone lets the SDK choose the storage
        // region from the token.
        UploadManager(
                Configuration.Builder()
                        .zone(AutoZone())
                        .build()
        ).put(uri, context.contentResolver, generateFileName, token, { key, info, _ ->
            val showUrl = domain + key
            // On success the key is joined straight onto the domain with no separator, and the
            // result is sent for show-URL resolution.
            if (info.isOK) {
                Logger.e("七牛上传成功")
                // The local path passed on is "", so the listener gets an empty filePath for Uri
                // uploads.
                getUploadShowUrl("", showUrl, onSingleSuccess = onSingleSuccess, onSingleFail = onSingleFail)
            } else {
                Logger.e("七牛上传失败")
                // The SDK error text becomes the chain error message.
                onSingleFail(info.error)
                mView?.hideProgressBar()
            }
        }, UploadOptions(null, null, false, { _, percent ->
            onProgressUpdate(percent)
        }, UpCancellationSignal {
            // The SDK polls this during the transfer, so cancelUpload takes effect while an upload
            // is running.
            isCancelUpload
        }))
    }

    /**
     * Qiniu flow for file paths, with the same sequential concatMap and terminal callbacks as the
     * Uri flow.
     */
    private fun uploadByQiniu(filePaths: List<String>, token: String, uploadType: Int, callBack: UploadListener, domain: String) {
        Observable.fromIterable(filePaths).concatMap { filePath ->
            ObservableSource<Unit> { observable ->
                uploadSingleByQiniu(filePath = filePath, token = token, uploadType = uploadType, domain = domain, onSingleSuccess = { uploadUrl: String, showUrl: String, path: String ->
                    callBack.singleUploadSuccess(uploadUrl, showUrl, path)
                    observable.onComplete()
                }, onSingleFail = {
                    observable.onError(RuntimeException(it))
                }, onProgressUpdate = {
                    callBack.uploadProgressUpdate(it)
                })
            }
        }.doOnComplete {
            mView?.hideProgressBar()
            callBack.allUploadSuccess()
        }.subscribe({ }, {
            mView?.hideProgressBar()
            callBack.uploadFail(context, it.message)
        })
    }

    /**
     * File-path variant. Here uploadType decides whether a server round trip for the show URL is
     * needed.
     */
    private fun uploadSingleByQiniu(filePath: String, token: String, uploadType: Int, domain: String, onSingleSuccess: ((uploadUrl: String, showUrl: String, filePath: String) -> Unit), onSingleFail: ((msg: String) -> Unit), onProgressUpdate: ((percent: Double) -> Unit)) {
        val uploadFile = File(filePath)
        // The object key comes from the local file name, for example "song.mp3" becomes "song_"
        // plus the timestamp plus ".mp3".
        val generateFileName = generateFileName(uploadFile.name)
        UploadManager(
                Configuration.Builder()
                        .zone(AutoZone())
                        .build()
        ).put(uploadFile, generateFileName, token, { key, info, _ ->
            val showUrl = domain + key
            // A failed upload never reaches the show-URL request.
            if (info.isOK) {
                Logger.e("七牛上传成功")
                // Public uploads report domain plus key as both URLs without another request.
                if (uploadType == UPLOAD_TYPE_FILE_PUBLISH) {
                    onSingleSuccess(showUrl, showUrl, filePath)
                } else {
                    // Private and voice uploads keep domain plus key as url and use the server's
                    // answer as showUrl.
                    getUploadShowUrl(filePath, showUrl, onSingleSuccess = onSingleSuccess, onSingleFail = onSingleFail)
                }
            } else {
                Logger.e("七牛上传失败")
                onSingleFail(info.error)
                mView?.hideProgressBar()
            }
        }, UploadOptions(null, null, false, { _, percent ->
            onProgressUpdate(percent)
        }, UpCancellationSignal {
            // Qiniu's UploadOptions arguments here are no extra params, no MIME type, no CRC
            // check, a progress handler and this cancellation signal.
            isCancelUpload
        }))
    }

    /**
     * Asks the server to turn the stored URL into a displayable one, then reports both URLs with
     * the given local path.
     */
    private fun getUploadShowUrl(filePath: String, uploadUrl: String, onSingleSuccess: ((uploadUrl: String, showUrl: String, filePath: String) -> Unit), onSingleFail: ((msg: String) -> Unit)) {
        RepositoryFactory.remote().upload().getUploadShowUrl(uploadUrl).subscribe(object : OnRequestObserver<String>() {
            override fun onSucceed(result: String?): Boolean {
                // uploadUrl is the domain plus key, and result is the server-issued show URL. A
                // null result throws.
                onSingleSuccess(uploadUrl, result!!, filePath)
                return true
            }

            override fun onFail(message: String?) {
                // The failure message feeds onSingleFail, which turns it into the chain error.
                onSingleFail(message!!)
            }
        })
    }

    /**
     * 获取随机字符串
     *
     * @param length  随机字符串长度
     */
    private fun getRandomString(length: Int): String {
        // Makes a fresh java.util.Random on each call. With a length of 12, one of 62^12 strings
        // is produced.
        val random = Random()
        val sb = StringBuffer()
        for (i in 0 until length) {
            // nextInt(62) gives an index from 0 to 61, so it always falls inside BASE_STR.
            val number = random.nextInt(BASE_STR.length)
            sb.append(BASE_STR[number])
        }
        return sb.toString()
    }

    /**
     * 获取文件名的扩展名（如果存在）,例如png
     *
     * @param filename 文件名
     */
    private fun getExtensionName(filename: String): String {
        // An empty name is returned as is, and generateFileName treats it as an image with no
        // extension.
        if (filename.isEmpty()) {
            return filename
        }
        // Uses the last dot, so "a.tar.gz" gives "gz".
        val dot = filename.lastIndexOf('.')
        // A name with no dot, or with a trailing dot as in "a.", is returned whole rather than as
        // "".
        return if (dot > -1 && dot < filename.length - 1) {
            filename.substring(dot + 1)
        } else filename
    }

    /**
     * 获取文件名的除了扩展名（如果存在）
     *
     * @param filename 文件名
     */
    private fun getFileNameNoEx(filename: String): String {
        // Companion to getExtensionName, cutting at the same last dot.
        if (filename.isEmpty()) {
            return filename
        }
        val dot = filename.lastIndexOf('.')
        // For "a.b.png" this returns "a.b". A name with no dot is returned unchanged.
        return if (dot > -1 && dot < filename.length) {
            filename.substring(0, dot)
        } else filename
    }

    /**
     * 生成上传用的文件名
     *
     * @param filename 文件名
     * @return 图片为 随机字符串_时间.扩展名，其他为 原文件名_时间.扩展名
     */
    private fun generateFileName(filename: String): String {
        // Second precision in the default locale, so two files with the same name uploaded in the
        // same second get the same key.
        val format = SimpleDateFormat("yyyyMMddHHmmss")
        // Kept in its original case in the result, and lowercased only for the image check.
        val extensionName = getExtensionName(filename)
        return when {
            ".jpeg,.jpg,.gif,.png".contains(extensionName.toLowerCase()) -> when {
                // Reached for an empty extension, which the substring test always matches, and
                // gives a name with no dot.
                extensionName.isEmpty() -> getRandomString(12) + "_" + format.format(Date())
                else -> getRandomString(12) + "_" + format.format(Date()) + "." + extensionName
            }
            else -> when {
                // Non-image names keep their base name, so "note.pdf" becomes "note_" plus the
                // timestamp plus ".pdf".
                extensionName.isEmpty() -> getFileNameNoEx(filename) + "_" + format.format(Date())
                else -> getFileNameNoEx(filename) + "_" + format.format(Date()) + "." + extensionName
            }
        }
    }

    /**
     * 取消当前上传
     */
    fun cancelUpload() {
        // Only the Qiniu paths read this flag. Default-endpoint uploads go on regardless.
        isCancelUpload = true
    }

    /**
     * Callback contract for one upload batch. singleUploadSuccess fires once per file in order,
     * then exactly one of allUploadSuccess or uploadFail follows.
     */
    interface UploadListener {
        /**
         * 回调上传成功的地址
         * @param url 如果路径是已上传到服务器上的完整路径
         * @param showUrl 如果路径是已上传到服务器上的路径
         * @param filePath 本地地址
         */
        abstract fun singleUploadSuccess(url: String, showUrl: String, filePath: String)

        /**
         * 上传失败
         */
        open fun uploadFail(context: Context, msg: String?) {
            // By default a non-null message is shown as a failure toast and a null message is
            // ignored.
            msg?.let {
                toastFail(context, it)
            }
        }

        /**
         * 所有的图片上传成功
         */
        open fun allUploadSuccess() {}

        /**
         * Called only from the Qiniu paths, with the percent value reported by the SDK for the
         * file currently uploading.
         */
        open fun uploadProgressUpdate(percent: Double) {}
    }
}
