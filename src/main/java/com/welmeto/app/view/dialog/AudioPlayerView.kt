/*
 * Plays one audio URL per view. A tap on the action icon moves the view through init, loading,
 * play and pause, and all instances share one MediaPlayer held in the companion. Only one view
 * owns the player at a time: loading first resets whichever view currentPlayView points to, then
 * claims the player for itself. While playing, a Handler runnable polls the position every 100 ms
 * to move the seek bar and count the remaining time down. setSoundTime should run before playback,
 * because it sets the seek bar maximum and the countdown base.
 */
package com.welmeto.app.view.dialog

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import com.pelvovel.universalib.ktx.toastFail
import com.welmeto.app.R
import kotlinx.android.synthetic.main.view_audio_player.view.*
import java.lang.ref.WeakReference

class AudioPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    companion object {
        val STATE_INIT = 0
        var STATE_LOADING = 1
            private set
        var STATE_PLAY = 2
            private set
        var STATE_PAUSE = 3
            private set

        /**
         * Weak reference to the view that owns the shared player. resetAudio sets it to null on
         * whatever view it runs.
         */
        var currentPlayView: WeakReference<AudioPlayerView>? = null

        val mediaPlayer: MediaPlayer by lazy { MediaPlayer() }
    }

    var audioUrl: String = ""
    private var state = STATE_INIT
    private var totalAudioTime = 0

    init {
        View.inflate(context, R.layout.view_audio_player, this)
        initView()
    }

    private fun initView() {
        iv_action.setOnClickListener { audioAction() }
        seek_bar.isEnabled = false
        seek_bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // The seek bar range is milliseconds, because playAudio sets max to totalAudioTime, so
            // progress can be passed straight to seekTo.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                mediaPlayer.seekTo(seekBar.progress)
                setTimeText(mediaPlayer.currentPosition + 1000)
            }

        })
    }

    fun audioAction() {
        when (state) {
            STATE_INIT -> loadingAudio()
            STATE_LOADING -> {
            }
            STATE_PLAY -> pauseAudio()
            STATE_PAUSE -> continueAudio()
        }
    }

    /**
     * The listeners are set again on every load because the player is shared. This replaces any
     * callbacks that point at the previous owner.
     */
    private fun loadingAudio() { // 一次只能播放一个音频
        mediaPlayer.setOnPreparedListener {
            playAudio()
        }
        mediaPlayer.setOnCompletionListener {
            resetAudio()
        }
        mediaPlayer.setOnErrorListener { _, what, _ ->
            if (what == -1004) { // 说明MP3文件URL不可播放
                toastFail(context, "音频加载失败")
                resetAudio()
            }
            // Returning false makes MediaPlayer also call the completion listener, so other errors
            // still end in resetAudio.
            false
        }
        // The previous owner is reset, which also resets the player, before this view takes over
        // and sets a new data source.
        currentPlayView?.get()?.resetAudio()
        currentPlayView = WeakReference(this)
        state = STATE_LOADING
        iv_action.setImageResource(R.drawable.audio_player_loading)
        mediaPlayer.reset()
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mediaPlayer.setDataSource(audioUrl)
        // Preparation runs asynchronously, and the prepared listener then calls playAudio.
        mediaPlayer.prepareAsync()
    }

    private fun playAudio() {
        mediaPlayer.start()
        seek_bar.isEnabled = true
        seek_bar.max = totalAudioTime
        iv_action.setImageResource(R.drawable.audio_player_pause)
        // The first progress poll runs 100 ms after start, and the runnable then reposts itself
        // until removeCallbacks.
        updatePlayProgressHandler.postDelayed(updatePlayProgressRunnable, 100)
        state = STATE_PLAY
    }

    private fun pauseAudio() {
        iv_action.setImageResource(R.drawable.audio_player_play)
        updatePlayProgressHandler.removeCallbacks(updatePlayProgressRunnable)
        mediaPlayer.pause()
        state = STATE_PAUSE
    }

    private fun continueAudio() {
        iv_action.setImageResource(R.drawable.audio_player_pause)
        updatePlayProgressHandler.postDelayed(updatePlayProgressRunnable, 100)
        mediaPlayer.start()
        state = STATE_PLAY
    }

    fun resetAudio() {
        iv_action.setImageResource(R.drawable.audio_player_play)
        seek_bar.isEnabled = false
        seek_bar.progress = 0
        updatePlayProgressHandler.removeCallbacks(updatePlayProgressRunnable)
        mediaPlayer.reset()
        state = STATE_INIT
        // Passing 1000 shows the full length. After setSoundTime(65), totalAudioTime is 66000, so
        // (66000 - 1000) / 1000 = 65, which shows "1:05".
        setTimeText(1000)
        currentPlayView = null
    }

    private val updatePlayProgressHandler = Handler()
    private val updatePlayProgressRunnable = object : Runnable {
        override fun run() {
            val currentPosition = mediaPlayer.currentPosition
            seek_bar.progress = currentPosition
            setTimeText(currentPosition)
            updatePlayProgressHandler.postDelayed(this, 100)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only a closing screen stops the shared player; a row scrolled out of a list plays on.
        if ((context as? Activity)?.isFinishing == true && currentPlayView?.get() === this) {
            resetAudio()
            mediaPlayer.setOnPreparedListener(null)
            mediaPlayer.setOnCompletionListener(null)
            mediaPlayer.setOnErrorListener(null)
        }
    }

    private fun setTimeText(time: Int) {
        // The clamp keeps the display from going negative when the position passes the stored
        // length.
        var totalSeconds = (totalAudioTime - time) / 1000
        if (totalSeconds < 0) totalSeconds = 0
        tv_time.text = "${totalSeconds / 60}:${formatIntToString(totalSeconds % 60)}"
    }

    private fun formatIntToString(num: Int): String {
        return if (num < 10) "0$num" else num.toString()
    }

    fun setSoundTime(time: Int) {
        // One second is added so that setTimeText, which subtracts the position, still shows the
        // whole length at a position near zero.
        totalAudioTime = (time + 1) * 1000
        tv_time.text = "${time / 60}:${formatIntToString(time % 60)}"
    }

    fun enableChild(isEnable: Boolean) {
        // Expects the inflated layout's first child to be a FrameLayout. Any other type makes the
        // cast throw.
        val childLayout = getChildAt(0) as FrameLayout
        for (i in 0 until childLayout.childCount) {
            childLayout.getChildAt(i).isEnabled = isEnable
            childLayout.getChildAt(i).isClickable = isEnable
        }
    }
}
