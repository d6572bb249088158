package com.pelvovel.universalib.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.OpenableColumns

import java.io.File
import java.io.FileOutputStream
import java.util.Locale

/**
 * File helpers: cache clean-up, saving share images, names and sizes of picked files.
 */
object FileUtils {

    /**
     * Deletes a file; for a folder, deletes everything inside it and keeps the folder.
     */
    fun deleteFile(path: String) {
        val file = File(path)
        if (file.isDirectory) {
            // listFiles is null when the folder cannot be listed; then nothing is deleted. The
            // folder itself always stays.
            file.listFiles()?.forEach { it.deleteRecursively() }
        } else {
            // The result is ignored, so a missing path is no error.
            file.delete()
        }
    }

    fun isFileExist(path: String): Boolean = File(path).exists()

    fun makeDirs(path: String) {
        File(path).mkdirs()
    }

    /**
     * Writes [bitmap] to [path] (JPEG when the name ends with .jpg/.jpeg, PNG otherwise),
     * creating the folder if needed.
     */
    fun saveBitmapFile(bitmap: Bitmap, path: String) {
        val file = File(path)
        file.parentFile?.mkdirs()
        // Locale.ROOT keeps extension matching independent of the device language.
        val lower = path.toLowerCase(Locale.ROOT)
        val format = if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG
        // Quality 100; PNG ignores it. use closes the stream even when compress throws.
        FileOutputStream(file).use { bitmap.compress(format, 100, it) }
    }

    /**
     * Display name of a picked file, or null when it cannot be found.
     */
    fun getFileName(context: Context, uri: Uri): String? {
        if (uri.scheme == "content") {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) {
                    val index = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (index >= 0 && !it.isNull(index)) {
                        return it.getString(index)
                    }
                }
            }
        }
        // Fallback when the provider gives no name, or for other schemes: "/storage/a/b.pdf" gives
        // "b.pdf".
        return uri.lastPathSegment?.substringAfterLast('/')
    }

    /**
     * Size of a picked file as text, e.g. "512B", "12.50KB", "3.20MB".
     */
    fun getFileFormatSize(context: Context, uri: Uri): String {
        var size = -1L
        if (uri.scheme == "content") {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use {
                if (it.moveToFirst()) {
                    val index = it.getColumnIndex(OpenableColumns.SIZE)
                    if (index >= 0 && !it.isNull(index)) {
                        size = it.getLong(index)
                    }
                }
            }
        } else if (uri.scheme == "file" || uri.scheme == null) {
            // File.length is 0 for a missing file.
            uri.path?.let { size = File(it).length() }
        }
        // An unknown size (no column, a null value, another scheme) shows as "0B".
        return formatSize(if (size < 0) 0 else size)
    }

    private fun formatSize(bytes: Long): String = when {
        bytes < 1024 -> "${bytes}B"
        // Example: 12800 bytes gives 12800 / 1024 = "12.50KB". Locale.ROOT keeps the decimal point
        // a dot.
        bytes < 1024L * 1024 -> String.format(Locale.ROOT, "%.2fKB", bytes / 1024.0)
        bytes < 1024L * 1024 * 1024 -> String.format(Locale.ROOT, "%.2fMB", bytes / 1024.0 / 1024)
        else -> String.format(Locale.ROOT, "%.2fGB", bytes / 1024.0 / 1024 / 1024)
    }
}
