/*
 * Wraps one MediaPlayer with the state flags and coroutine polling an audio player needs. The
 * expected order is setVoicePath, then prepareAsync, then play once a prepared listener fires.
 * Until preparation sets isPrepare, play returns false and does nothing. While audio plays, one
 * coroutine reports the position to the progress callback every 200 ms and another saves it
 * through SPHelper every 5 s. pause, stop and release clear isPlaying, which ends the reporting
 * loop, and after release the MediaPlayer cannot be used again.
 */
package com.jh.qiniuplayer.util

import android.content.Context
import android.media.MediaPlayer
import android.media.MediaPlayer.OnPreparedListener
import android.os.Build

import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AudioPlayer(context: Context) {
    private val mMediaPlayer: MediaPlayer = MediaPlayer()
    var currentVoicePath = ""
    /**
     * isPrepare gates play and setPlaySpeed; it turns true only in the prepared callback and is
     * cleared whenever a new path is set.
     */
    var isPrepare = false
    var isPlaying = false
    private var onProgressUpdate: ((Int) -> Unit)? = null
    /**
     * Copy-on-write, so listeners can add or remove themselves while the prepared callback
     * iterates the list.
     */
    var preparedListeners = CopyOnWriteArrayList<OnPreparedListener>()

    //定时任务
    private var progressUpdateJob: Job? = null
    private var saveProgressJob: Job? = null

    /**
     * 设置播放的url
     */
    fun setVoicePath(url: String, playSpeed: Float) {
        currentVoicePath = url
        isPrepare = false
        //这里要重置一下
        mMediaPlayer.reset()
        //设置url
        mMediaPlayer.setDataSource(url)

    }

    /**
     * 播放语音
     */
    fun play(): Boolean {
        if (isPrepare) {
            mMediaPlayer.start()
            isPlaying = true

            // Cancels any earlier poller, so repeated play calls never leave two loops reporting.
            progressUpdateJob?.cancel()
            // 开启协程实现轮询
            progressUpdateJob = CoroutineScope(Dispatchers.Main).launch {
                while (isPlaying) {
                    onProgressUpdate?.invoke(mMediaPlayer.currentPosition)
                    delay(200) // 200ms 更新一次
                }
            }

            saveProgressJob?.cancel()
            // 开启协程实现轮询
            saveProgressJob = CoroutineScope(Dispatchers.Main).launch {
                while (true) {
                    SPHelper.saveAudioPlayTime(mMediaPlayer.currentPosition.toLong())
                    delay(5000) // 5s保存一次播放进度
                    if (!isPlaying) {
                        saveProgressJob?.cancel()
                    }
                }
            }
            return true
        }
        return false
    }

    /**
     * 播放异步加载资源
     */
    fun prepareAsync() {
        if (!isPrepare) {
            mMediaPlayer.prepareAsync()
            // The listener is registered just after prepareAsync returns; the player delivers the
            // prepared event later.
            mMediaPlayer.setOnPreparedListener { mediaPlayer ->
                isPrepare = true
                // Passes the single MediaPlayer callback on to every registered listener.
                preparedListeners.forEach {
                    it.onPrepared(mediaPlayer)
                }
            }
        }
    }

    /**
     * 暂停播放
     */
    fun pause() {
        mMediaPlayer.pause()
        isPlaying = false
        // Only the reporting job is cancelled here; the saving job ends itself at its next check.
        progressUpdateJob?.cancel()
    }


    /**
     * 设置播放速度,Android 6.0及以上才支持
     *
     * @see MediaPlayer#setPlaybackParams(PlaybackParams)
     * @param speed
     */
    fun setPlaySpeed(speed: Float): Boolean {
        // Playback params need API 23 and a prepared player; otherwise the method returns false
        // and the speed stays as it was.
        if (Build.VERSION.SDK_INT >= 23 && isPrepare) {
            // Reads the current params and changes only the speed; for example, 1.5f plays at one
            // and a half times normal speed.
            mMediaPlayer.playbackParams = mMediaPlayer.playbackParams.setSpeed(speed)
            return true
        }
        return false
    }

    /**
     * 停止播放
     */
    fun stop() {
        mMediaPlayer.stop()
        isPlaying = false
    }

    /**
     * 获取语音时长
     */
    fun getTotalTime(): Int {
        return mMediaPlayer.duration
    }

    /**
     * 释放资源
     */
    fun release() {
        // Clears isPlaying and cancels both jobs before release, so no loop reads currentPosition
        // from a released player.
        isPlaying = false
        progressUpdateJob?.cancel()
        saveProgressJob?.cancel()
        mMediaPlayer.release()
    }

    fun setOnCompletionListener(listener: MediaPlayer.OnCompletionListener) {
        mMediaPlayer.setOnCompletionListener(listener)
    }

    fun setOnInfoListener(listener: MediaPlayer.OnInfoListener) {
        mMediaPlayer.setOnInfoListener(listener)
    }

    fun setOnErrorListener(listener: MediaPlayer.OnErrorListener) {
        mMediaPlayer.setOnErrorListener(listener)
    }

    fun setOnErrorListener(listener: MediaPlayer.OnCompletionListener) {
        mMediaPlayer.setOnCompletionListener(listener)
    }

    /**
     * 设置播放进度监听
     */
    fun setOnProgressUpdate(listener: (Int) -> Unit) {
        onProgressUpdate = listener
    }

    /**
     * 添加异步准备完成监听
     */
    fun addOnPreparedListener(listener: OnPreparedListener) {
        preparedListeners.add(listener)
    }

    /**
     * 移除异步准备完成监听
     */
    fun removeOnPreparedListener(listener: OnPreparedListener) {
        preparedListeners.remove(listener)
    }

    /**
     * 设置播放位置
     */
    fun seekTo(position: Long) {
        // Narrows to Int milliseconds, so a value above Int.MAX_VALUE wraps to a different number.
        mMediaPlayer.seekTo(position.toInt())
    }

    fun currentPosition() = mMediaPlayer.currentPosition

}
