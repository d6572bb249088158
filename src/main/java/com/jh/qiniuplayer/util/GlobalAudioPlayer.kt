/*
 * Wraps a bound AudioPlayerService so the app can drive audio playback through one shared object.
 * Construction binds the service. When onServiceConnected receives the binder's service, it
 * initialises that service with the notification activity and icon, runs the connect callback and
 * sets isConnect. Until then playerService is null, so almost every forwarding method does nothing
 * or returns null, while the listener methods retry later. The companion's init creates the single
 * instance that callers and SPHelper both reach through mInstance.
 */
package com.jh.qiniuplayer.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder

import com.jh.qiniuplayer.bean.AudioItemB
import com.jh.qiniuplayer.service.AudioPlayerService

class GlobalAudioPlayer(
        val context: Context,
        val targetActivity: Class<out Any>,
        smallIconRes: Int
) {

    /**
     * Null until the binding completes, and every call below goes through it.
     */
    private var playerService: AudioPlayerService? = null
    /**
     * Set to true only after the connect callback has run, and to false on disconnect. isPlaying
     * and isPrepare check it before asking the service.
     */
    var isConnect = false
    /**
     * Runs inside onServiceConnected before isConnect turns true, so isPlaying and isPrepare still
     * return false while it runs.
     */
    var onServiceConnectComplete: (() -> Unit)? = null

    // Callers use these both as properties and as the get/set/is functions below.
    @JvmName("setOnServiceConnectCompleteFun")
    fun setOnServiceConnectComplete(listener: () -> Unit) { onServiceConnectComplete = listener }
    /**
     * The JvmName renames keep these property getters from clashing on the JVM with the explicit
     * functions of the same signature, such as isPlaying().
     */
    val isPlaying: Boolean @JvmName("isPlayingValue") get() = isPlaying()
    val isPrepare: Boolean @JvmName("isPrepareValue") get() = isPrepare()
    val audioId: Long? @JvmName("audioIdValue") get() = getAudioId()
    val currentTime: Long? @JvmName("currentTimeValue") get() = getCurrentTime()
    val totalTime: Long? @JvmName("totalTimeValue") get() = getTotalTime()
    val currentSpeed: String? @JvmName("currentSpeedValue") get() = getCurrentSpeed()
    val speedList: ArrayList<String>? @JvmName("speedListValue") get() = getSpeedList()
    var audioList: ArrayList<AudioItemB>?
        @JvmName("audioListValue") get() = getAudioList()
        /**
         * A null assignment is stored as an empty list.
         */
        @JvmName("audioListValue") set(value) = setAudioList(value ?: ArrayList())
    var playSort: Int
        @JvmName("playSortValue") get() = getPlaySort()
        @JvmName("playSortValue") set(value) = setPlaySort(value)

    fun setAudioData(
            title: String,
            url: String,
            voicePic: String,
            audioId: Long,
    ) {
        playerService?.setAudioData(title, url, voicePic, audioId)
    }

    fun setAudioDataAndPlay(title: String, url: String, voicePic: String, audioId: Long) {
        playerService?.setAudioDataAndPlay(title, url, voicePic, audioId)
    }

    fun setAudioDataAndSeek(
            title: String,
            url: String,
            voicePic: String,
            audioId: Long,
            seekTo: Long
    ) {
        playerService?.setAudioDataAndSeek(title, url, voicePic, audioId, seekTo)
    }

    fun play() {
        playerService?.play()
    }

    fun pause() {
        playerService?.pause()
    }

    fun getCurrentTime(): Long? {
        return playerService?.getCurrentTime()
    }

    fun getTotalTime(): Long? {
        return playerService?.getTotalTime()
    }

    fun getAudioId(): Long? {
        return playerService?.audioId
    }

    private fun startPlayerService() {
        val intent = Intent(context, AudioPlayerService::class.java)
        // BIND_AUTO_CREATE creates the service if needed. The service object arrives later through
        // playerConnect, not here.
        context.bindService(intent, playerConnect, Context.BIND_AUTO_CREATE)
    }

    /**
     * While unbound, it reposts itself every 1000 ms on a Handler for the calling thread's Looper
     * until the service exists, with no limit on attempts.
     */
    fun addAudioStateListener(audioStateListener: AudioPlayerService.AudioStateListener) {
        if (playerService == null) {
            val handler = Handler()
            handler.postDelayed({
                addAudioStateListener(audioStateListener)
            }, 1000)
        } else {
            playerService?.addAudioStateListener(audioStateListener)
        }
    }

    /**
     * Retries the same way as addAudioStateListener, so a removal made before binding waits for
     * the service too.
     */
    fun removeAudioStateListener(audioStateListener: AudioPlayerService.AudioStateListener) {
        if (playerService == null) {
            val handler = Handler()
            handler.postDelayed({
                removeAudioStateListener(audioStateListener)
            }, 1000)
        } else {
            playerService?.removeAudioStateListener(audioStateListener)
        }
    }

    fun setPlayNextSpeed(): String {
        return playerService!!.setPlayNextSpeed()
    }

    fun setPlaySpeed(speed: String) {
        playerService?.setPlaySpeed(speed)
    }

    fun getCurrentSpeed(): String? {
        return playerService?.getCurrentSpeed()
    }

    fun isPlaying(): Boolean {
        // Reports false while unbound or after a disconnect, and also when the service answers
        // null.
        return if (isConnect) playerService?.isPlaying() == true else false
    }

    fun isPrepare(): Boolean {
        return if (isConnect) playerService?.isPrepare() == true else false
    }

    fun seekTo(position: Long) = playerService?.seekTo(position)

    fun getSpeedList(): ArrayList<String>? {
        return playerService?.getSpeedList()
    }

    fun getVoicePic(): String? {
        return playerService?.voicePic
    }

    fun getTitle(): String? {
        return playerService?.title
    }

    fun clearVoice() {
        playerService?.clearVoice()
    }

    fun getAudioList(): ArrayList<AudioItemB>? {
        return playerService?.audioList
    }

    fun setAudioList(audioList: ArrayList<AudioItemB>) {
        // Copies first because the argument may be the service's own list from getAudioList, and
        // clearing it would empty the source before addAll. The list is saved to SPHelper even
        // when the service is not bound.
        val items = ArrayList(audioList)
        playerService?.audioList?.clear()
        playerService?.audioList?.addAll(items)
        SPHelper.saveAudioPlayList(audioList)
    }

    fun playNextAudioBySort() {
        playerService?.playNextAudioBySort()
    }

    fun playNextAudio() {
        playerService?.playNextAudio()
    }

    fun playPreAudio() {
        playerService?.playPreAudio()
    }

    fun getPlaySort(): Int {
        // Falls back to PLAY_SORT_NORMAL while unbound.
        return playerService?.playSort ?: AudioPlayerService.PLAY_SORT_NORMAL
    }

    fun setPlaySort(playSort: Int) {
        playerService?.playSort = playSort
    }

    fun fastForward(time: Long) {
        playerService?.fastForward(time)
    }

    fun fastBack(time: Long) {
        playerService?.fastBack(time)
    }

    private val playerConnect = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            isConnect = false
        }

        // Binders of any other type are ignored, which leaves playerService null and isConnect
        // false.
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            if (service is AudioPlayerService.VoicePlayerBinder) {
                playerService = service.getService()
                // The service is initialised with the notification target and icon before the
                // callback is told the connection is up.
                playerService!!.init(targetActivity, smallIconRes)
                onServiceConnectComplete?.invoke()
                isConnect = true
            }
        }
    }

    /**
     * Binding starts at construction, so the instance becomes usable only some time after init
     * returns.
     */
    init {
        startPlayerService()
    }

    fun showFloatPlayer() {}

    companion object {
        var isInit = false
        /**
         * Reading this before init throws UninitializedPropertyAccessException, and so does any
         * SPHelper call.
         */
        lateinit var mInstance: GlobalAudioPlayer
        @JvmName("instance") fun getMInstance() = mInstance

        fun init(
                context: Context,
                notificationTargetActivity: Class<out Any>,
                smallIconRes: Int,
        ) {
            // The application context ties the binding and SharedPreferences to the app rather
            // than to one activity. A second call replaces the instance and binds again.
            this.mInstance = GlobalAudioPlayer(
                    context.applicationContext,
                    notificationTargetActivity,
                    smallIconRes,
            )
            isInit = true
        }
    }
}
