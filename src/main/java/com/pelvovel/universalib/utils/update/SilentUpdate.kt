package com.pelvovel.universalib.utils.update

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.core.content.FileProvider

import com.pelvovel.universalib.Const

import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * In-app update: fetches the APK of a newer version and asks the caller to show the prompt.
 *
 * The APK is kept as cacheDir/update/<version>.apk, so a finished download is not fetched again.
 * A declined prompt is not shown again for the same version until [intervalDay] days have passed
 * (0 shows it every time).
 */
object SilentUpdate {

    private const val PREFS = "silent_update"
    /**
     * One key per version, so declining one version does not hide a newer one.
     */
    private const val KEY_DECLINED_AT = "declined_at_"
    private const val DAY_MS = 24L * 60 * 60 * 1000

    /**
     * init must run before update; reading it earlier throws.
     */
    private lateinit var context: Application
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    var intervalDay: Int = 7

    fun init(context: Application) {
        this.context = context
    }

    /**
     * @param downloadFirst true: download in the background first and prompt to install once the
     * APK is there; false: prompt first and download after the user confirms
     * @param onPrompt shows the prompt; call confirm to install (or download and install), cancel
     * to decline
     */
    fun update(
            url: String,
            version: String,
            downloadFirst: Boolean,
            onPrompt: (confirm: () -> Unit, cancel: () -> Unit) -> Unit
    ) {
        // An empty url or version does nothing, and neither does a version declined within the
        // interval.
        if (url.isEmpty() || version.isEmpty() || !promptAllowed(version)) {
            return
        }
        val apk = apkFile(version)
        // Only cancel records a decline. A confirm, or a prompt simply left open, keeps the
        // version promptable.
        val cancel = { declined(version) }
        when {
            // A complete APK from an earlier run is offered without downloading again.
            apk.exists() -> onPrompt({ install(apk) }, cancel)
            downloadFirst -> download(url, apk) { onPrompt({ install(apk) }, cancel) }
            else -> onPrompt({ download(url, apk) { install(apk) } }, cancel)
        }
    }

    private fun promptAllowed(version: String): Boolean {
        // 0 means never declined. Example: intervalDay 7 and a decline 3 days ago gives 3 < 7, so
        // no prompt.
        val declinedAt = prefs().getLong(KEY_DECLINED_AT + version, 0L)
        // intervalDay * DAY_MS is Int times Long, so the product is a Long.
        return declinedAt == 0L || System.currentTimeMillis() - declinedAt >= intervalDay * DAY_MS
    }

    private fun declined(version: String) {
        prefs().edit().putLong(KEY_DECLINED_AT + version, System.currentTimeMillis()).apply()
    }

    private fun prefs() = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun apkFile(version: String): File = File(File(context.cacheDir, "update"), "$version.apk")

    /**
     * Downloads to a temporary file and renames it when complete, so a broken download never
     * looks finished. [onDone] runs on the main thread, and only on success.
     */
    private fun download(url: String, target: File, onDone: () -> Unit) {
        Thread {
            // The .part file sits next to the target, so the rename stays within one folder.
            val part = File(target.parentFile, target.name + ".part")
            try {
                target.parentFile?.mkdirs()
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    // A non-200 answer ends the download without a callback.
                    if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                        return@Thread
                    }
                    connection.inputStream.use { input ->
                        part.outputStream().use { output -> input.copyTo(output) }
                    }
                } finally {
                    connection.disconnect()
                }
                // Only a completed copy takes the name that update() treats as finished. A failed
                // rename runs nothing.
                if (part.renameTo(target)) {
                    mainHandler.post(onDone)
                }
            } catch (e: Exception) {
                // Any failure removes the partial file, and the caller gets no callback.
                part.delete()
            }
        }.start()
    }

    private fun install(apk: File) {
        // NEW_TASK because the start comes from the Application context, not an activity.
        val intent = Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val uri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            FileProvider.getUriForFile(context, Const.PARENT_APPLICATION_ID + ".fileprovider", apk)
        } else {
            Uri.fromFile(apk)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        context.startActivity(intent)
    }
}
