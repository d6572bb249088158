package com.welmeto.app.utils

import android.graphics.Bitmap
import android.graphics.Color
import androidx.annotation.ColorInt
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * QR-code bitmaps for the share cards, drawn with ZXing.
 */
class QRUtils private constructor() {

    companion object {
        /** Side of the bitmaps made by createQRCodeWithColor, in px; image views scale them. */
        private const val DEFAULT_SIZE = 400

        private val sInstance: QRUtils by lazy { QRUtils() }

        fun getInstance(): QRUtils = sInstance
    }

    /**
     * Black modules on white, sized widthPx x heightPx.
     */
    fun createQRCode(content: String?, widthPx: Int, heightPx: Int): Bitmap? {
        return encode(content, widthPx, heightPx, Color.BLACK, Color.WHITE, 1)
    }

    /**
     * Modules in [foreground] on [background] (0 leaves the background transparent); [margin] is
     * the quiet zone in modules.
     */
    fun createQRCodeWithColor(content: String?, @ColorInt foreground: Int, @ColorInt background: Int, margin: Int): Bitmap? {
        return encode(content, DEFAULT_SIZE, DEFAULT_SIZE, foreground, background, margin)
    }

    private fun encode(content: String?, width: Int, height: Int, foreground: Int, background: Int, margin: Int): Bitmap? {
        // An empty text or a non-positive size gives no bitmap rather than an exception.
        if (content.isNullOrEmpty() || width <= 0 || height <= 0) {
            return null
        }
        return try {
            val hints = hashMapOf<EncodeHintType, Any>(
                    EncodeHintType.CHARACTER_SET to "UTF-8",
                    EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
                    EncodeHintType.MARGIN to margin
            )
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
            val pixels = IntArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    pixels[y * width + x] = if (matrix.get(x, y)) foreground else background
                }
            }
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            null
        }
    }
}
