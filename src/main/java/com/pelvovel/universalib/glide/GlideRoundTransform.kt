/*
 * Centre-crops with Glide, then roundCorners draws the cropped bitmap through a shader into a
 * pooled ARGB_8888 bitmap as one rounded rectangle and paints square patches back over any corner
 * whose flag is false. key() folds dp and the four flags into one string that drives the disk
 * cache key, equals and hashCode, so transforms with the same settings share cache entries and
 * differing ones do not.
 */
package com.pelvovel.universalib.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils

import java.security.MessageDigest

/**
 * Centre-crops the image to the target size and rounds its corners by [dp]; the four flags choose
 * which corners are rounded (all by default).
 */
class GlideRoundTransform @JvmOverloads constructor(
        context: Context,
        private val dp: Int = 4,
        private val leftTop: Boolean = true,
        private val leftBottom: Boolean = true,
        private val rightTop: Boolean = true,
        private val rightBottom: Boolean = true
) : BitmapTransformation() {

    /**
     * Corner radius in pixels, e.g. 4 dp at density 3 gives 12 px.
     */
    private val radius: Float = context.resources.displayMetrics.density * dp

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        return roundCorners(pool, cropped)
    }

    private fun roundCorners(pool: BitmapPool, source: Bitmap): Bitmap {
        val width = source.width
        val height = source.height
        // Same size as the cropped bitmap; setHasAlpha keeps the areas cut off by the rounding
        // transparent.
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        result.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // With CLAMP the shader paints each source pixel at its own coordinates, so any shape
        // drawn with this paint is filled with the image.
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val canvas = Canvas(result)
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, paint)
        // Square off the corners that are not to be rounded.
        val r = radius
        // Redrawing an r by r square with the image paint fills back the corner the rounding cut
        // away, e.g. leftTop false covers (0,0) to (r,r).
        if (!leftTop) canvas.drawRect(0f, 0f, r, r, paint)
        if (!rightTop) canvas.drawRect(width - r, 0f, width.toFloat(), r, paint)
        if (!leftBottom) canvas.drawRect(0f, height - r, r, height.toFloat(), paint)
        if (!rightBottom) canvas.drawRect(width - r, height - r, width.toFloat(), height.toFloat(), paint)
        // Detaches the result from the canvas before it is returned.
        canvas.setBitmap(null)
        return result
    }

    private fun key(): String = "$ID:$dp:$leftTop:$leftBottom:$rightTop:$rightBottom"

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key().toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean = other is GlideRoundTransform && other.key() == key()

    override fun hashCode(): Int = key().hashCode()

    companion object {
        private const val ID = "com.pelvovel.universalib.glide.GlideRoundTransform"
    }
}
