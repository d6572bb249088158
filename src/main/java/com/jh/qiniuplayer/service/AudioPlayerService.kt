/*
 * A bound Android service that owns one AudioPlayer, plays one track at a time from the queue in
 * audioList, and passes player events to registered AudioStateListener objects. Clients bind to
 * reach the service through VoicePlayerBinder, call init to set the notification's target activity
 * and icon, then start tracks with setAudioDataAndPlay or setAudioDataAndSeek. onBind must run
 * before any playback call, because it creates the player that every other method uses. Track
 * state (title, picture, id, position, duration, speed) is kept in service fields and mirrored to
 * a notification and to SPHelper. When a track completes, playSort decides whether the next or the
 * previous list entry plays.
 */
package com.jh.qiniuplayer.service

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Binder
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import android.widget.Toast
import com.jh.qiniuplayer.bean.AudioItemB
import com.jh.qiniuplayer.notification.AudioPlayerNotification
import com.jh.qiniuplayer.util.AudioPlayer
import com.jh.qiniuplayer.util.SPHelper
import java.util.Locale

class AudioPlayerService : Service() {
    val audioPlayerNotification = AudioPlayerNotification()

    companion object {
        val PLAY_SORT_NORMAL = 1
        val PLAY_SORT_REVERSE = 2

        // Drops the part below one second and does not cap minutes at 59: 125500 ms gives 125
        // seconds, so "02:05", and 3725000 ms gives "62:05".
        private fun generateTime(position: Long): String {
            val totalSeconds = (position / 1000).toInt()
            val seconds = totalSeconds % 60
            val minutes = totalSeconds / 60
            return String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }
    }

    private val binder = VoicePlayerBinder()
    /**
     * Created in onBind through initAudioPlayer; any use before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var audioPlayer: AudioPlayer

    private lateinit var tm: TelephonyManager

    /**
     * Milliseconds, set in the prepared callback; until the next track is prepared it still holds
     * the previous track's length.
     */
    var totalDuration: Long = 0
    var currentPosition: Long = 0
    var totalDurationStr: String = ""

    /**
     * Speeds are kept as labels ending in "x"; each use drops the last character and parses the
     * rest, so "1.25x" becomes 1.25f.
     */
    private val DEFAULT_SPEED = "1.0x"
    private val playSpeedList = arrayListOf("0.75x", "1.0x", "1.25x", "1.5x", "2.0x")
    private var currentPlaySpeed = DEFAULT_SPEED

    private var audioStateListeners = arrayListOf<AudioStateListener>()

    var voicePic:String  = ""
    var title:String = ""
    /**
     * -1 means no track is loaded, and clearVoice restores it; playNextAudio and playPreAudio look
     * this id up in audioList.
     */
    var audioId:Long = -1

    val audioList = arrayListOf<AudioItemB>()
    /**
     * Set only by init and read by sendNotification, so init must run before the first successful
     * play.
     */
    private lateinit var targetActivity: Class<*>
    private var smallIcon: Int = 0

    /**
     * PLAY_SORT_NORMAL makes completion move forward in audioList; any other value moves backward.
     */
    var playSort = PLAY_SORT_NORMAL

    inner class VoicePlayerBinder : Binder() {
        fun getService(): AudioPlayerService {
            return this@AudioPlayerService
        }
    }

    private fun updateProgress(time: Long) {
        currentPosition = time
        audioStateListeners.forEach {
            it.updateProgress(currentPosition, totalDuration)
        }
    }

    override fun onBind(intent: Intent): VoicePlayerBinder {
        initAudioPlayer()
        Log.d("TAG!!!!!!", "service is onbind")
        return binder
    }

    private fun initAudioPlayer() {
        audioPlayer = AudioPlayer(this).apply {

            // This prepared listener stays for every track, so each prepare refreshes
            // totalDuration; the one-shot listeners from setAudioDataAndPlay and
            // setAudioDataAndSeek are added beside it.
            addOnPreparedListener(object : MediaPlayer.OnPreparedListener{
                override fun onPrepared(p0: MediaPlayer?) {
                    getAudioTotalTime()
                }

            })

            setOnInfoListener(object : MediaPlayer.OnInfoListener {
                override fun onInfo(p0: MediaPlayer?, p1: Int, p2: Int): Boolean {
                    when (p1) {
                        MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                            audioStateListeners.forEach {
                                it.onStartBuffer()
                            }
                        }
                        MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                            audioStateListeners.forEach {
                                it.onBufferComplete()
                            }
                        }
                        200 -> {
                            audioStateListeners.forEach {
                                it.onBufferComplete()
                            }
                        }
                    }
                    // Returning false tells MediaPlayer the info was not handled here.
                    return false
                }

            })
            setOnErrorListener(object : MediaPlayer.OnErrorListener {
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener. Listeners also get onBufferComplete so a buffering
                // state begun for this track is ended.
                override fun onError(p0: MediaPlayer?, p1: Int, p2: Int): Boolean {
                    audioStateListeners.forEach {
                        it.onError(p1)
                        it.onBufferComplete()
                    }
                    audioPlayerNotification.closeNotification(this@AudioPlayerService)
                    return true
                }
            })
            setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(p0: MediaPlayer?) {
                    playComplete()
                }

            })
            setOnProgressUpdate {
                updateProgress(it.toLong())
            }
        }
    }

    private fun initSystemListener() {
        tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val mPhoneStateListener = object : PhoneStateListener() {
            // 记录是否由本监听暂停了播放
            private var isChangeToPause = false
            override fun onCallStateChanged(state: Int, incomingNumber: String?) {
                super.onCallStateChanged(state, incomingNumber)
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if (audioPlayer.isPlaying) {
                        audioPlayer.pause()
                        isChangeToPause = true
                    }
                } else if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (isChangeToPause) {
                        audioPlayer.play()
                        isChangeToPause = false
                    }
                }
            }
        }
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    /**
     * Listeners hear of completion first; if no neighbouring track can start, the player is paused
     * and rewound to 0 so the same track can be played again.
     */
    private fun playComplete() {
        audioStateListeners.forEach {
            it.onAudioComplete()
        }
        if (!playNextAudioBySort()) {
            pause()
            seekTo(0)
        }
    }

    private fun getAudioTotalTime() {
        totalDuration = audioPlayer.getTotalTime().toLong()
        totalDurationStr = generateTime(totalDuration)
    }

    fun init(targetActivity:Class<*>, smallIcon:Int) {
      this.targetActivity = targetActivity
       this.smallIcon = smallIcon
    }

    /**
     * An empty url shows a toast and leaves the current track as it was. Otherwise it starts async
     * preparation, tells listeners buffering began, and adds a one-shot prepared listener that
     * ends buffering, plays and applies a non-default speed.
     */
    fun setAudioDataAndPlay(title: String, url: String , voicePic:String, audioId:Long) {
        if (url == "") {
            Toast.makeText(baseContext, "音频获取失败", Toast.LENGTH_SHORT).show()
            return
        }
        setAudioData(title,url,voicePic, audioId)
        audioStateListeners.forEach {
            it.onStartBuffer()
        }
        audioPlayer.addOnPreparedListener(object : MediaPlayer.OnPreparedListener{
            override fun onPrepared(p0: MediaPlayer?) {
                audioStateListeners.forEach {
                    it.onBufferComplete()
                }
                play()
                if (currentPlaySpeed != DEFAULT_SPEED) {
                    setPlaySpeed(currentPlaySpeed)
                }
                // Removing itself keeps this callback from firing again when a later track is
                // prepared.
                audioPlayer.removeOnPreparedListener(this)
            }

        })
    }

    /**
     * Same flow as setAudioDataAndPlay, but seeks to the given millisecond position before
     * playing.
     */
    fun setAudioDataAndSeek(title: String, url: String , voicePic:String, audioId:Long,seekTo:Long) {
        if (url == "") {
            Toast.makeText(baseContext, "音频获取失败", Toast.LENGTH_SHORT).show()
            return
        }
        setAudioData(title,url,voicePic, audioId)
        audioStateListeners.forEach {
            it.onStartBuffer()
        }
        audioPlayer.addOnPreparedListener(object : MediaPlayer.OnPreparedListener{
            override fun onPrepared(p0: MediaPlayer?) {
                audioStateListeners.forEach {
                    it.onBufferComplete()
                }
                seekTo(seekTo)
                play()
                if (currentPlaySpeed != DEFAULT_SPEED) {
                    setPlaySpeed(currentPlaySpeed)
                }
                audioPlayer.removeOnPreparedListener(this)
            }

        })
    }

    /**
     * Passes the current speed as a float along with the path, then starts async preparation; it
     * does not play, so callers that want playback add a prepared listener. Track fields are
     * replaced, the position reset to 0, listeners get onPlayChange and the id is saved through
     * SPHelper.
     */
    fun setAudioData(title: String, url: String, voicePic:String, audioId:Long) {
        audioPlayer.setVoicePath(url, currentPlaySpeed.substring(0, currentPlaySpeed.length - 1).toFloat())
        audioPlayer.prepareAsync()
        this.voicePic = voicePic
        this.title = title
        currentPosition = 0
        this.audioId = audioId
        audioStateListeners.forEach {
            it.onPlayChange(title,voicePic)
        }
        SPHelper.saveAudioPlayId(audioId)
    }

    fun playNextAudioBySort():Boolean {
        return if (playSort == PLAY_SORT_NORMAL) playNextAudio() else playPreAudio()
    }

    fun playNextAudio():Boolean {
        // With ids [10, 20, 30] and current 20, index 1 is below 2, so id 30 starts; with current
        // 30, index 2 is not below 2 and false is returned. An absent id gives -1, which is below
        // size - 1 for any non-empty list, so entry 0 starts; an empty list gives -1 < -1, false.
        val index =  audioList.indexOfFirst {
            it.getAudioId() == audioId
        }
        return  if (index < audioList.size -1) {
            val audioItem = audioList[index + 1]
            // A null url becomes "", and setAudioDataAndPlay then shows a toast and loads nothing.
            setAudioDataAndPlay(audioItem.getName() ?: "", audioItem.getAudioUrl() ?: "", audioItem.getImage() ?: "", audioItem.getAudioId())
            true;
        } else {
            false
        }
    }
    fun playPreAudio():Boolean {
        val index =  audioList.indexOfFirst {
            it.getAudioId() == audioId
        }
        // The first entry (index 0) or an absent id (-1) returns false.
        return if (index > 0) {
            val audioItem = audioList[index - 1]
            setAudioDataAndPlay(audioItem.getName() ?: "", audioItem.getAudioUrl() ?: "", audioItem.getImage() ?: "", audioItem.getAudioId())
            true
        } else {
            false
        }
    }

    /**
     * The notification and listeners are updated only when audioPlayer.play() reports success.
     */
    fun play() {
        if (audioPlayer.play()) {
            sendNotification()
            audioPlayerNotification.setPauseIcon(this)
            audioStateListeners.forEach {
                it.onAudioPlay()
            }
        }
    }

    /**
     * Listeners and the notification icon are updated whether or not audio was playing.
     */
    fun pause() {
        audioPlayer.pause()
        audioPlayerNotification.setPlayIcon(this)
        audioStateListeners.forEach {
            it.onAudioPause()
        }
    }

    /**
     * Tapping the notification opens targetActivity, which init must have set.
     */
    private fun sendNotification() {
        audioPlayerNotification.showNotification(this,this.title,smallIcon,PendingIntent.getActivity(this, 0, Intent(this,targetActivity), 0),
            voicePic)
    }

    fun addAudioStateListener(audioStateListener: AudioStateListener) {
        // Duplicates are found by equals, so one listener instance is never called twice per
        // event.
        if (!audioStateListeners.contains(audioStateListener)) audioStateListeners.add(audioStateListener)
    }

    fun removeAudioStateListener(audioStateListener: AudioStateListener) {
        audioStateListeners.remove(audioStateListener)
    }


    /**
     * "close" clears the whole queue and track through clearVoice; "play" toggles between play and
     * pause. Both use audioPlayer, so the service must have been bound first. A null intent or any
     * other action changes nothing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            when (it.action) {
                "close" -> {
                    closeNotification()
                }
                "play" -> {
                    if (audioPlayer.isPlaying) {
                        pause()
                    } else {
                        play()
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId)
    }


    private fun closeNotification() {
        clearVoice()

    }
    fun isPlaying():Boolean {
        return audioPlayer.isPlaying
    }

    fun isPrepare():Boolean {
        return audioPlayer.isPrepare
    }

    fun seekTo(position:Long) {
        audioPlayer.seekTo(position)
        // Set at once so getCurrentTime shows the new spot before the next progress callback.
        currentPosition = position
    }

    /**
     * Starts from the player's live position and is capped at totalDuration: position 58000, time
     * 15000, total 60000 gives 73000, capped to 60000.
     */
    fun fastForward(time:Long) {
        val futureTime = audioPlayer.currentPosition() + time
        val seekTo = if (futureTime > totalDuration) totalDuration else futureTime
        seekTo(seekTo)
    }

    /**
     * Floored at 0: position 5000 minus 15000 gives 0.
     */
    fun fastBack(time:Long) {
        val futureTime = audioPlayer.currentPosition() - time
        val seekTo = if (futureTime < 0) 0L else futureTime
        seekTo(seekTo)
    }

    /**
     * Finds the current label's index, moves one on and wraps: "2.0x" at index 4 becomes 5, equal
     * to the size, so "0.75x" follows. A label not in the list leaves index 0, so "1.0x" is
     * chosen.
     */
    fun setPlayNextSpeed():String{
        var index = 0;
        playSpeedList.forEachIndexed { i, s -> if (s == currentPlaySpeed) index = i }
        index++
        if (index == playSpeedList.size) index = 0
        val speed = playSpeedList[index]
        val nextPlaySpeed = speed.substring(0, speed.length-1).toFloat()
        audioPlayer.setPlaySpeed(nextPlaySpeed)
        currentPlaySpeed = speed
        return speed
    }

    /**
     * When audio is not playing, pause() also sets the notification's play icon and sends
     * onAudioPause to listeners.
     */
    fun setPlaySpeed(speed: String) {
        val speedVal = speed.substring(0, speed.length-1).toFloat()
        audioPlayer.setPlaySpeed(speedVal)
        currentPlaySpeed = speed
        if (!isPlaying()) {
            pause()
        }
    }

    fun getCurrentSpeed():String {
        return currentPlaySpeed
    }

    fun getSpeedList():ArrayList<String> {
        // Returns the service's own list, so a caller that changes it changes the speed cycle.
        return playSpeedList
    }

    fun getCurrentTime():Long {
        return currentPosition
    }

    fun getTotalTime():Long {
        return totalDuration
    }

    /**
     * Empties the queue, stops the player and resets track fields to "" and -1, then tells
     * listeners, closes the notification and saves an empty list through SPHelper. totalDuration
     * and currentPosition keep their last values.
     */
    fun clearVoice() {
        audioList.clear()
        audioPlayer.stop()
        voicePic = ""
        title = ""
        audioId = -1
        audioStateListeners.forEach {
            it.onCancel()
        }
        audioPlayerNotification.closeNotification(this)
        SPHelper.saveAudioPlayList(ArrayList())
    }


    /**
     * Every callback has an empty default, so subclasses override only the events they need.
     */
    abstract class AudioStateListener {
        open fun updateProgress(currentTime:Long, totalTime:Long) { }
        open fun onStartBuffer(){

        }

        open fun onBufferComplete(){

        }
        open fun onAudioPlay(){

        }
        open fun onAudioPause(){

        }
        open fun onAudioComplete(){

        }
        open fun onPlayChange(title:String,voicePic:String){

        }

        open fun onCancel(){

        }

        open fun onError(code:Int){

        }

    }

}
