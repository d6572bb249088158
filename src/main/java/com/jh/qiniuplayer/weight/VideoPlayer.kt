/*
 * A video player view that wraps a player and its media controller, adds a rotating loading
 * indicator, and adds a sliding side panel for picking playback speed or video definition.
 * setVideoData must be called first: it stores three stream paths and starts the normal one.
 * Picking a definition records the current position in autoSeekPosition and loads another path;
 * the prepared listener then resumes from that position. The speed and definition panels share one
 * list container, which is cleared and refilled each time a panel opens, and both close through
 * hideSpeedView.
 */
package com.jh.qiniuplayer.weight

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.jh.qiniuplayer.R
import com.jh.qiniuplayer.util.ScreenUtil
import com.pili.pldroid.player.AVOptions
import com.pili.pldroid.player.PLOnInfoListener
import kotlinx.android.synthetic.main.view_video_player.view.*

class VideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {
    // Invoked after the controller is stopped in the completion listener, so callers react once
    // playback has finished.
    var onPlayCompleteListener: (() -> Unit)? = null
    // Set to true only when the player reports buffering start, and read through isPrepare().
    private var isPrepare = false
    private val playSpeedList = arrayListOf("2.0X", "1.5X", "1.25X", "1.0X", "0.75X", "0.5X")
    private val playDefinitionList = arrayListOf("高清", "标清", "流畅")
    // Holds one of the playSpeedList labels; initSpeedView highlights the matching row and the
    // click handler updates it after changing the speed.
    internal var currentPlaySpeed = "1.0X"
    private var currentPlayDefinition = "标清"
    // Stream paths set by setVideoData and chosen by changePlayDefinition; they stay empty until
    // setVideoData runs.
    private var lowPath: String = ""
    private var normalPath: String = ""
    private var highPath: String = ""
    // A value of -1 means there is no position to resume; any value of 0 or more makes the
    // prepared listener start playing and seek there.
    private var autoSeekPosition = -1L

    init {
        View.inflate(context, R.layout.view_video_player, this)
        initView()
    }

    private fun initView() {
        // Registers all player callbacks once, at inflation, so they also apply to every later
        // setVideoPath call.
        view_player.apply {
            setAVOptions(AVOptions().apply {
                setInteger("prefer-format", 1)
            })
            setDisplayAspectRatio(3)
            view_controller.onClickSpeedBtn = {
                showSpeedView()
            }
            view_controller.onClickDefinitionBtn = {
                showDefinitionView()
            }
            setMediaController(view_controller)
            // Runs on each prepare, including the reloads that changePlayDefinition triggers.
            setOnPreparedListener {
                hideLoadingView()
                view_controller.initControllerView()
                // After a definition switch, resume from the previous position
                if (autoSeekPosition >= 0) {
                    view_controller.play()
                    view_player.seekTo(autoSeekPosition)
                }
            }
            setOnCompletionListener {
                view_controller.stop()
                onPlayCompleteListener?.invoke()
            }
            // Shows the loading indicator while the player is buffering and hides it when
            // buffering ends.
            setOnInfoListener { what, _, _ ->
                when (what) {
                    PLOnInfoListener.MEDIA_INFO_BUFFERING_START -> {
                        isPrepare = true
                        showLoadingView()
                    }
                    PLOnInfoListener.MEDIA_INFO_BUFFERING_END -> {
                        hideLoadingView()
                    }
                }
            }
        }
    }

    private fun showLoadingView() {
        view_loading.visibility = View.VISIBLE
        // Rotates around the view's own centre (0.5, 0.5 of its size), taking 500 ms per turn.
        val anim = RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 500
            fillAfter = true
            repeatCount = -1 //重复次数 -1表示无限循环
            interpolator = LinearInterpolator()//保证匀速
        }
        iv_loading.startAnimation(anim)
    }

    private fun hideLoadingView() {
        view_loading.clearAnimation()
        view_loading.visibility = View.GONE
    }

    // Builds the speed rows first so the panel slides in already filled.
    private fun showSpeedView() {
        initSpeedView()
        fl_definition.visibility = View.VISIBLE
        // Moves the panel from one full width of itself to the right back to its resting place, so
        // it slides in from the right edge.
        val animation = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f
        ).apply {
            duration = 400
            interpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.accelerate_decelerate)
        }
        ll_definition.startAnimation(animation)
        // Tapping the dimmed area outside the list closes the panel.
        fl_definition.setOnClickListener {
            hideSpeedView()
        }
    }

    private fun initSpeedView() {
        // Clearing the container stops rows from building up across openings and drops any
        // definition rows left from the other panel.
        ll_item_list.removeAllViews()
        for (s in playSpeedList) {
            ll_item_list.addView(TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(context, 40f))
                gravity = Gravity.CENTER
                // The row matching the current speed gets the highlight colour; every other row
                // uses -0x1, opaque white in ARGB.
                setTextColor(if (currentPlaySpeed == s) 0xFFDC4C52.toInt() else -0x1)
                textSize = 14f
                text = s
                setOnClickListener {
                    hideSpeedView()
                    // Drops the trailing "X" before parsing, so "1.25X" becomes "1.25" and then
                    // 1.25f.
                    view_player.setPlaySpeed(s.substring(0, s.length - 1).toFloat())
                    currentPlaySpeed = s
                }
            })
        }
    }

    // Same slide-in as showSpeedView, but filled with definition rows.
    private fun showDefinitionView() {
        initDefinitionView()
        fl_definition.visibility = View.VISIBLE
        val animation = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f
        ).apply {
            duration = 400
            interpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.accelerate_decelerate)
        }
        ll_definition.startAnimation(animation)
        // The definition panel closes through the same hide routine as the speed panel.
        fl_definition.setOnClickListener {
            hideSpeedView()
        }
    }

    private fun initDefinitionView() {
        ll_item_list.removeAllViews()
        for (s in playDefinitionList) {
            ll_item_list.addView(TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(context, 40f))
                gravity = Gravity.CENTER
                setTextColor(if (currentPlayDefinition == s) 0xFFDC4C52.toInt() else -0x1)
                textSize = 14f
                text = s
                setOnClickListener {
                    hideSpeedView()
                    changePlayDefinition(s)
                }
            })
        }
    }

    // Slides the shared panel back off to the right and sets the overlay to GONE only once the
    // animation ends, so the slide-out stays visible.
    internal fun hideSpeedView() {
        val animation = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f
        ).apply {
            duration = 400
            interpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.accelerate_decelerate)
        }
        ll_definition.startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                fl_definition.visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation?) {}
        })
    }

    // Always starts with normalPath, which matches the initial currentPlayDefinition.
    fun setVideoData(title: String, lowPath: String, normalPath: String, highPath: String) {
        view_controller.setVideoTitle(title)
        this.lowPath = lowPath
        this.normalPath = normalPath
        this.highPath = highPath
        // Clears any pending resume position so a new video starts from its beginning.
        autoSeekPosition = -1L
        view_player.setVideoPath(normalPath)
        showLoadingView()
    }

    // Stops the underlying player directly, unlike pause(), which goes through the controller.
    fun stop() = view_player.stopPlayback()

    fun pause() = view_controller.pause()

    fun setTrial(isTrial: Boolean, onTrialFinish: (() -> Unit)?) {
        view_controller.setTrialState(isTrial, onTrialFinish)
    }

    fun isPrepare(): Boolean = isPrepare

    fun isPlaying(): Boolean = view_player.isPlaying

    fun enterOrExitFullScreen() = view_controller.enterOrExitFullScreen()

    fun getCurrentPosition(): Long = view_player.currentPosition

    fun putExtra(key: String, value: String) {
        view_controller.putExtra(key, value)
    }

    // Called from the definition rows; the player reloads and the prepared listener resumes at the
    // saved position.
    internal fun changePlayDefinition(definitionStr: String) {
        // The first label maps to highPath and the second to normalPath; any other string,
        // including unknown ones, falls back to lowPath.
        val currentPath = when (definitionStr) {
            "高清" -> highPath
            "标清" -> normalPath
            else -> lowPath
        }
        currentPlayDefinition = definitionStr
        // Captured before setVideoPath replaces the stream, because the position of the old stream
        // is the one to resume.
        autoSeekPosition = view_player.currentPosition
        view_player.setVideoPath(currentPath)
    }

}
