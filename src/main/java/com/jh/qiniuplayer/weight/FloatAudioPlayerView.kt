/*
 * Shows a round, spinning cover image with a progress ring that follows the shared
 * GlobalAudioPlayer. Construction adds the image child and registers a listener on that player.
 * Progress callbacks set currentProgress, which queues a redraw, and rotate the image; pause and
 * error put the rotation back to zero. onSizeChanged fills rectF, and dispatchDraw then strokes
 * the arc over the drawn child.
 */
package com.jh.qiniuplayer.weight

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jh.qiniuplayer.R
import com.jh.qiniuplayer.service.AudioPlayerService
import com.jh.qiniuplayer.util.GlobalAudioPlayer
import com.jh.qiniuplayer.util.ScreenUtil

class FloatAudioPlayerView : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * progressPaint copies this width once, at construction, so a later change here moves only the
     * arc's inset in onSizeChanged, not its thickness.
     */
    var strokeWidth = ScreenUtil.dip2px(context, 2F)
    var maxProgress = 1000
    /**
     * Value on a 0..maxProgress scale. postInvalidate queues the redraw on the UI thread, so the
     * setter can be called from another thread.
     */
    var currentProgress = 0
        set(value) {
            field = value
            postInvalidate()
        }

    private val globalPlayer = GlobalAudioPlayer.mInstance

    /**
     * This must stay below strokeWidth, because property initializers run in declaration order.
     */
    private val progressPaint: Paint = Paint().apply {
        this.style = Paint.Style.STROKE
        this.color = 0xFF3D7EFF.toInt()
        this.isAntiAlias = true
        this.strokeWidth = this@FloatAudioPlayerView.strokeWidth.toFloat()
    }

    private val ivImage: ImageView

    /**
     * Inset by half the stroke so the ring's full thickness stays inside the view bounds.
     */
    val rectF: RectF = RectF()


    init {

        setPadding(
            ScreenUtil.dip2px(context, 2F),
            ScreenUtil.dip2px(context, 2F),
            ScreenUtil.dip2px(context, 2F),
            ScreenUtil.dip2px(context, 2F)
        )

        ivImage = buildBackgroundImageView()
        addView(ivImage)

        // The listener is added on every construction of this view.
        bindGlobalPlayer()
    }


    private fun bindGlobalPlayer() {
        GlobalAudioPlayer.mInstance
            .addAudioStateListener(object: AudioPlayerService.AudioStateListener() {

                override fun onAudioPlay() {
                }

                override fun onAudioPause() {
                    ivImage.rotation = 0f
                }

                override fun updateProgress(currentTime: Long, totalTime: Long) {
                    // Example: 30000 of 120000 ms gives 250 of 1000, a quarter ring, and the line
                    // below turns the image 360 degrees.
                    val process = (currentTime * 1000 / totalTime).toInt()
                    currentProgress = process
                    // Rotate the cover by 12 degrees per second of playback
                    ivImage.rotation = currentTime.toFloat() / 1000  * 12
                }

                override fun onError(code: Int) {
                    super.onError(code)
                    ivImage.rotation = 0f
                    // Only show the toast when the grandparent view isn't bound to the application context
                    val parentContext = (this@FloatAudioPlayerView.parent?.parent as? View)?.context
                    if (parentContext != null && parentContext !is Application) {
                        Toast.makeText(this@FloatAudioPlayerView.context, "音频加载失败", Toast.LENGTH_SHORT).show()
                    }
                }

            })
    }

    /**
     * A null url loads nothing, while an empty string loads the launcher icon. A destroyed
     * Activity returns early because Glide.with rejects it.
     */
    fun loadUrlByCircle(
        imageView: ImageView,
        url: String? = ""
    ) {
        if (this.context is Activity && (this.context as Activity).isDestroyed) return
        url ?: return
        val builder = Glide.with(this.context)
            .asBitmap()
        if (url != "") builder.load(url) else builder.load(
            R.drawable.ic_launcher
        )
        builder.apply(RequestOptions().circleCrop())
            .transition(GenericTransitionOptions.with(R.anim.fade_in))
            .into(imageView)
    }

    /**
     * Fills the parent minus a 3dp margin, and a 9dp padding keeps the icon inside the blue oval
     * background.
     */
    private fun buildBackgroundImageView(): ImageView {
        val imageView = ImageView(context)
        val imageViewLayoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        val margin = ScreenUtil.dip2px(imageView.context, 3F)
        imageViewLayoutParams.setMargins(
            margin,
            margin,
            margin,
            margin
        )
        imageView.layoutParams = imageViewLayoutParams
        val padding = ScreenUtil.dip2px(imageView.context, 9F)
        imageView.setPadding(
            padding,
            padding,
            padding,
            padding
        )

        val shape = GradientDrawable()
        shape.shape = GradientDrawable.OVAL
        shape.setColor(0xFF3D7EFF.toInt())

        imageView.background = shape
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.setImageResource(R.drawable.ic_float_audio_view_tag)
        return imageView
    }

    /**
     * The play or pause icon is picked from isPlaying once, when the view is built.
     */
    private fun buildControlView(): View {
        val view = View(context)
        val width = ScreenUtil.dip2px(view.context, 36F)
        val height = ScreenUtil.dip2px(view.context, 36F)
        val layoutParams = FrameLayout.LayoutParams(
            width,
            height
        )
        view.layoutParams = layoutParams
        view.background = view.context.resources.getDrawable(
            if (globalPlayer.isPlaying) R.drawable.ic_float_player_pause else R.drawable.ic_float_player_play
        )

        return view
    }

    /**
     * Example: with w = 100 and a 4px stroke, the rect spans 2 to 98.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        rectF.set(
            strokeWidth / 2F,
            strokeWidth / 2F,
            w.toFloat() - strokeWidth / 2,
            h.toFloat() - strokeWidth / 2
        )
    }

    /**
     * Drawing after super puts the ring on top of the image. It starts at -90 degrees, which is
     * twelve o'clock, and sweeps clockwise, so 500 of 1000 draws a half circle.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
        val percent = currentProgress.toFloat() / maxProgress
        canvas!!.drawArc(rectF, -90F, percent * 360F, false, progressPaint)
    }

}
