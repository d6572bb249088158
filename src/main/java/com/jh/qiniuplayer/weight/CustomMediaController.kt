/*
 * Provides playback controls for a PLDroid player, drawn inside this FrameLayout and driving the
 * MediaPlayerControl given to setMediaPlayer. A normal or fullscreen layout is inflated into the
 * view, and the view references are rebound each time the layout is swapped. While playback runs,
 * a Handler loop refreshes the seek bar and time text and applies a 90-second trial cap. Seek-bar
 * drags are debounced into one delayed seek. The first inflate only binds views, so
 * initControllerView must run after setMediaPlayer before the listeners or the duration take
 * effect.
 */
package com.jh.qiniuplayer.weight

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.jh.qiniuplayer.R
import com.jh.qiniuplayer.util.GlobalAudioPlayer
import com.jh.qiniuplayer.util.ScreenUtil
import com.pili.pldroid.player.IMediaController
import com.pili.pldroid.player.IMediaController.MediaPlayerControl

import java.util.HashMap
import java.util.Locale

class CustomMediaController constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), IMediaController {
    private var mAnchor: View? = null
    private var mDurationStr: String = ""

    /**
     * Starts true because the inflated layout is visible as soon as it is added.
     */
    private var mShowing = true
    private var mDragging = false
    /**
     * Duration in milliseconds, read from the player in initControllerView; it stays 0 until then,
     * and setProgress skips the bar update in that case.
     */
    private var mDuration = 0L

    private var mPlayer: MediaPlayerControl? = null
    private var mRoot: View? = null
    private var videoTitle = ""
    private var ivPlay: ImageView ?= null
    private var tvTime: TextView ?= null
    private var tvTitle: TextView ?= null
    private var tvSpeed: TextView ?= null
    private var tvDefinition: TextView ?= null
    private var progressBar: SeekBar ?= null
    private var viewFullScreen: View ?= null
    private var viewTrialDot: View?= null
    private var isTrial = false
    var onTrialFinishListener:(() -> Unit)? = null
    var onClickSpeedBtn:(() -> Unit)? = null
    var onClickDefinitionBtn:(() -> Unit)? = null

    /**
     * Holds the one pending delayed seek, so that a newer drag position can cancel it.
     */
    private var mLastSeekBarRunnable: Runnable? = null
    private val extra = HashMap<String, String>()

    init {
        initController(context)
    }

    constructor(context: Context) : this(context, null) {
        initController(context)
    }

    override fun setAnchorView(view: View?) {
        mAnchor = view
    }


    /**
     * mRoot is this controller itself, because inflate with a non-null root returns that root, so
     * the whole controller becomes GONE.
     */
    override fun hide() {
        if (isShowing()) {
            mRoot?.visibility = View.GONE
            mShowing = false
        }
    }

    override fun setEnabled(enabled: Boolean) {
        mRoot?.let {
            ivPlay?.isEnabled = enabled
            progressBar?.isEnabled = enabled
            tvSpeed?.isEnabled = enabled
            viewFullScreen?.isEnabled = enabled
        }
        super.setEnabled(enabled)
    }

    override fun show() {
        show(0)
    }

    /**
     * The timeout is ignored, so show(0) and show(3600000) act the same: the controls stay visible
     * until hide is called.
     */
    override fun show(timeout: Int) {
        if (!mShowing) {
            mRoot?.visibility = View.VISIBLE
            mShowing = true
        }
    }

    /**
     * Scales the position onto a 0–1000 range. For example, 30000 ms of 120000 ms gives 250.
     * Returns 0 without touching the UI when there is no player or the user is dragging.
     */
    private fun setProgress(): Long {
        if (mPlayer == null || mDragging) {
            return 0
        }
        val position = mPlayer!!.currentPosition
        if (mDuration > 0) {
            val pos = 1000L * position / mDuration
            progressBar?.progress = pos.toInt()
        }
        tvTime?.text = generateTime(position) + "/" + mDurationStr
        return position
    }

    /**
     * 90000 ms is the trial limit. It is checked on every progress tick, on seeks and in play(),
     * and it pauses before the listener is notified.
     */
    fun checkTrialFinish(currentPosition: Long): Boolean {
        if (isTrial && currentPosition >= 90000) {
            pause()
            onTrialFinishListener?.invoke()
            return true
        }
        return false
    }

    override fun setMediaPlayer(player: MediaPlayerControl?) {
        mPlayer = player
    }

    override fun isShowing(): Boolean {
        return mShowing
    }

    fun setVideoTitle(title: String) {
        videoTitle = title
    }

    fun isVideoPlaying(): Boolean {
        return if (mPlayer != null) {
            mPlayer?.isPlaying!!
        } else {
            false
        }
    }

    /**
     * Returns 0 whenever playback is paused, not only when there is no player.
     */
    fun getCurrentPosition(): Long {
        return if (isVideoPlaying() && mPlayer != null) {
            mPlayer?.currentPosition!!
        } else {
            0
        }
    }

    private val mSeekListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(seekBar: SeekBar) {
            mDragging = true
            show(3600000)
        }

        // Ignores programmatic updates, such as those from setProgress, so only user drags cause
        // seeks.
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (!fromUser) {
                return
            }
            // Maps the bar value back to milliseconds. For example, progress 500 with a 200000 ms
            // duration gives 100000 ms, which stops a trial before any seek is posted.
            val newposition = mDuration * progress / 1000
            if (checkTrialFinish(newposition)) {
                return
            }
            // Debounce step: each change cancels the previous pending seek and schedules a new one
            // 400 ms later, so only the final drag position is sought and then resumed.
            mLastSeekBarRunnable?.let { mHandler.removeCallbacks(it) }
            mLastSeekBarRunnable = Runnable { mPlayer!!.seekTo(newposition); play()
            }
            mHandler.postDelayed(mLastSeekBarRunnable!!, 400)
            if (null != tvTime) {
                tvTime?.text = generateTime(newposition) + "/" + generateTime(mDuration)
            }
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // Clears mDragging so that the progress loop resumes updating the bar.
            show(0)
            mDragging = false
        }
    }

    /**
     * Removes the current layout first, so that only one layout is attached. With onlyBind set,
     * the views are found but no listeners or duration are set up.
     */
    private fun inflateNormalView(onlyBind: Boolean = false){
        removeAllViews()
        mRoot = LayoutInflater.from(context).inflate(R.layout.view_player_controller, this)
        progressBar = mRoot!!.findViewById(R.id.sb_progress)
        ivPlay = mRoot!!.findViewById(R.id.iv_play)
        tvTime = mRoot!!.findViewById(R.id.tv_time)
        viewFullScreen = mRoot!!.findViewById(R.id.iv_full_screen)
        viewTrialDot = mRoot!!.findViewById(R.id.view_trial_dot)
        if (!onlyBind) initControllerView()
    }

    private fun inflateFullScreenView(){
        removeAllViews()
        mRoot = LayoutInflater.from(context).inflate(R.layout.view_player_controller_fullscreen, this)
        progressBar = mRoot!!.findViewById(R.id.sb_progress)
        ivPlay = mRoot!!.findViewById(R.id.iv_play)
        tvTime = mRoot!!.findViewById(R.id.tv_time)
        tvTitle = mRoot!!.findViewById(R.id.tv_title)
        tvSpeed = mRoot!!.findViewById(R.id.tv_play_speed)
        tvDefinition = mRoot!!.findViewById(R.id.tv_play_definition)
        viewFullScreen = mRoot!!.findViewById(R.id.iv_exit_full_screen)
        viewTrialDot = mRoot!!.findViewById(R.id.view_trial_dot)
        initControllerView()
    }

    /**
     * Reads the duration from mPlayer, so it must run after setMediaPlayer once the duration is
     * known. Otherwise the time shows 00:00 and the trial dot cannot be placed.
     */
    fun initControllerView() {
        mRoot?.setOnClickListener {
            if (isShowing()) {
                hide()
            } else {
                show()
            }
        }
        progressBar?.setOnSeekBarChangeListener(mSeekListener)
        ivPlay?.setImageResource(if (mPlayer?.isPlaying == true) R.drawable.ic_media_player_pause else R.drawable.ic_media_player_play)
        ivPlay?.setOnClickListener {
            if (mPlayer!!.isPlaying) {
                pause()
            } else {
                play()
            }
        }
        viewFullScreen?.setOnClickListener {
            enterOrExitFullScreen()
        }
        mDuration = mPlayer?.duration ?: 0L
        mDurationStr = generateTime(mDuration)
        tvTime?.text = "00:00/$mDurationStr"
        tvSpeed?.setOnClickListener {
            onClickSpeedBtn?.invoke()
            hide()
        }
        tvDefinition?.setOnClickListener {
            onClickDefinitionBtn?.invoke()
            hide()
        }
        tvTitle?.text = videoTitle
    }

    /**
     * The context must be an Activity, or the cast throws. The current requested orientation
     * decides the direction: landscape switches back to portrait with the normal layout, and
     * anything else switches to landscape with the fullscreen layout.
     */
    fun enterOrExitFullScreen(){
        val activity = context as Activity
        if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            inflateNormalView()
        }else{
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            inflateFullScreenView()
        }
    }

    fun setTrialState(trial: Boolean, onTrialFinish: (() -> Unit)?) {
        onTrialFinishListener = onTrialFinish
        this.isTrial = trial
        if (trial) {
            // A width of 0 means the bar has not been laid out yet, so placement waits for a
            // global layout pass. That listener stays registered, so the dot is placed again on
            // each later layout pass.
            if (progressBar?.width == 0) {
                progressBar?.viewTreeObserver
                        ?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                val rect = Rect()
                                progressBar!!.getHitRect(rect)
                                val trackWidth = rect.right - rect.left
                                initTrialView(trackWidth)
                            }
                        })
            } else {
                initTrialView(progressBar!!.width)
            }
        } else {
            viewTrialDot?.visibility = View.GONE
        }
    }

    /**
     * Places the dot at 90 s along the track. For example, with a track width of 1000 px and a
     * 300000 ms duration, the left margin is 90000 / 300000 × 1000 = 300 px. It depends on
     * mDuration being set.
     */
    private fun initTrialView(width: Int) {
        val trackWidth = width - ScreenUtil.dip2px(context, 12f)
        val leftMargin = 90 * 1000F / mDuration * trackWidth
        if (viewTrialDot != null) {
            val viewTrialDotLayoutParams = findViewById<View>(R.id.view_trial_dot).layoutParams as ViewGroup.MarginLayoutParams
            viewTrialDotLayoutParams.setMargins(leftMargin.toInt(), 0, 0, 0)
            viewTrialDot!!.layoutParams = viewTrialDotLayoutParams
        }
        viewTrialDot?.visibility = View.VISIBLE
    }

    /**
     * 继续播放
     */
    fun play() {
        // The trial check comes first, so play() at or past 90 s pauses and notifies instead of
        // starting.
        if (checkTrialFinish(mPlayer?.currentPosition ?: 0)) {
            return
        }
        if (null != mPlayer && !mPlayer!!.isPlaying) {
            //暂停其他地方的语音
            if (GlobalAudioPlayer.mInstance.isPlaying){
                GlobalAudioPlayer.mInstance.pause()
            }
            mPlayer?.start()
            ivPlay?.setImageResource(R.drawable.ic_media_player_pause)
            show(0)
            // Starts the progress loop, which keeps rescheduling itself until playback stops.
            mHandler.sendEmptyMessage(SHOW_PROGRESS)
        }
    }

    /**
     * 暂停播放
     */
    fun pause() {
        if (null != mPlayer && mPlayer!!.isPlaying) {
            mPlayer?.pause()
            ivPlay?.setImageResource(R.drawable.ic_media_player_play)
            // Ends the progress loop, which play() restarts.
            mHandler.removeMessages(SHOW_PROGRESS)
        }
    }

    /**
     * 停止播放
     */
    fun stop() {
        // Resets only the UI and the progress loop; it does not call the player.
        ivPlay?.setImageResource(R.drawable.ic_media_player_play)
        progressBar?.progress = 0
        tvTime?.text = "00:00/$mDurationStr"
        mHandler.removeMessages(SHOW_PROGRESS)
    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds this view, which is
     * normally the UI thread, so the UI updates in handleMessage run there.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SHOW_PROGRESS -> {
                    // Once the player is no longer playing, the loop ends without rescheduling.
                    if (!mPlayer!!.isPlaying) return
                    // The bar and time text are left alone while dragging or hidden, but the trial
                    // check below still runs.
                    if (!mDragging && mShowing) {
                        setProgress()
                    }
                    checkTrialFinish(mPlayer?.currentPosition ?: 0)
                    sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 300)
                }
            }
        }
    }

    private fun initController(context: Context) {
        inflateNormalView(true)
    }

    companion object {
        /**
         * 时间格式化
         */
        fun generateTime(position: Long): String {
            // Truncates to whole seconds, and minutes are not capped at 60. For example, 125000 ms
            // gives "02:05" and 3723000 ms gives "62:03".
            val totalSeconds = (position / 1000).toInt()
            val seconds = totalSeconds % 60
            val minutes = totalSeconds / 60
            return String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }

        private const val SHOW_PROGRESS = 2
    }

    fun putExtra(key:String,value:String){
        // A repeated key replaces the earlier value.
        extra[key] = value
    }

}
