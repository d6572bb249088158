package com.pelvovel.universalib.ktx

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider

import com.pelvovel.universalib.Const
import com.pelvovel.universalib.OriginAppData
import com.pelvovel.universalib.type.FILE

import java.io.File

/**
 * Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 + 0.5, giving 5 px. toInt truncates
 * toward zero, so negative values do not round symmetrically.
 */
fun Context.dip2px(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

/**
 * A null context falls back to the application context.
 */
@JvmName("dip2pxOf")
fun dip2px(context: Context?, dp: Float): Int = (context ?: OriginAppData.context).dip2px(dp)

fun Context.getScreenWidth(): Int = resources.displayMetrics.widthPixels

@JvmName("getScreenWidthOf")
fun getScreenWidth(context: Context?): Int = (context ?: OriginAppData.context).getScreenWidth()

fun getScreenHeight(context: Context?): Int = (context ?: OriginAppData.context).resources.displayMetrics.heightPixels

/**
 * Height left for content: the screen height without the status bar.
 */
fun Context.getScreeContentHeight(): Int {
    // Looks up the system's status bar dimen. When the resource is absent, nothing is subtracted.
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    val statusBarHeight = if (id > 0) resources.getDimensionPixelSize(id) else 0
    return resources.displayMetrics.heightPixels - statusBarHeight
}

@JvmName("getScreeContentHeightOf")
fun getScreeContentHeight(context: Context?): Int = (context ?: OriginAppData.context).getScreeContentHeight()

fun Context.isNotificationEnabled(): Boolean = NotificationManagerCompat.from(this).areNotificationsEnabled()

@JvmName("isNotificationEnabledOf")
fun isNotificationEnabled(context: Context?): Boolean = (context ?: OriginAppData.context).isNotificationEnabled()

/**
 * Starts [intent], adding FLAG_ACTIVITY_NEW_TASK when this is not an Activity; an intent no app
 * can handle is dropped.
 */
fun Context.startActivityPro(intent: Intent) {
    // Starting an activity from a non-Activity context without NEW_TASK throws.
    if (this !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
    }
}

/**
 * The system settings page of this app (to switch notifications on).
 */
fun Context.openAppInfoPage() {
    startActivityPro(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
}

/**
 * The app-store page of this app, for rating it.
 */
fun Context.openMark() {
    // When no app handles market: links, startActivityPro drops the intent.
    startActivityPro(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
}

private fun Context.viewFile(file: File, mimeType: String) {
    // The authority must equal the one of the app's FileProvider entry. A file outside its
    // configured paths makes getUriForFile throw IllegalArgumentException.
    val uri = FileProvider.getUriForFile(this, Const.PARENT_APPLICATION_ID + ".fileprovider", file)
    val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, mimeType)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // The chooser is shown every time, so no default viewer is remembered.
    startActivityPro(Intent.createChooser(intent, null))
}

/**
 * Opens a PDF with another app.
 */
fun Context.openPdfByOthers(file: File) {
    viewFile(file, FILE.PDF.uriType)
}

/**
 * Opens a downloaded file with an app that handles its type.
 */
fun openFileByLocal(context: Context, file: File, type: FILE) {
    context.viewFile(file, type.uriType)
}

/**
 * Puts [text] on the clipboard, then runs [onCopied].
 */
fun Context.copyContent(text: String?, onCopied: () -> Unit) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // A null text is copied as an empty string.
    clipboard.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    onCopied()
}

@JvmName("copyContentOf")
fun copyContent(context: Context?, text: String?, onCopied: () -> Unit) {
    (context ?: OriginAppData.context).copyContent(text, onCopied)
}
