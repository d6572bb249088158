/*
 * Lets the user pick an image from the gallery and copies the chosen content into a cache file so
 * it can be uploaded. onPickResult must be called from the activity's result handler for
 * REQUEST_CODE_SELECT_IMG.
 */
package com.welmeto.app.utils

import android.content.Intent
import android.net.Uri
import com.welmeto.app.origin.view.BaseViewActivity
import java.io.File
import java.io.FileOutputStream

object PickImageUtil {

    const val REQUEST_CODE_SELECT_IMG = 1001

    // 打开相册
    fun pickImage(context: BaseViewActivity) {
        val intent = Intent(Intent.ACTION_PICK).apply {
            type = "image/*" // 只允许选择图片（想限制视频/音频可以改这里）
        }
        context.startActivityForResult(intent, REQUEST_CODE_SELECT_IMG)
    }

    // 处理相册返回的路径
    fun onPickResult(context: BaseViewActivity, data: Intent): File? {
        val uri = data.data ?: return null
        return uriToFile(context, uri)
    }

    // 把 Uri（content://）转换成真实 File，好上传
    private fun uriToFile(context: BaseViewActivity, uri: Uri): File? {
        try {
            val inputStream = context.contentResolver.openInputStream(uri) ?: return null
            // The file name is fixed, so each pick overwrites the previous copy, and any File
            // returned earlier now holds the new image.
            val file = File(context.cacheDir, "upload_temp.jpg")
            val outputStream = FileOutputStream(file)

            val buffer = ByteArray(1024)
            var len: Int
            // Copies the content in 1 KB chunks until read reports the end of the stream.
            while (inputStream.read(buffer).also { len = it } > 0) {
                outputStream.write(buffer, 0, len)
            }

            outputStream.close()
            inputStream.close()

            return file
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
}
