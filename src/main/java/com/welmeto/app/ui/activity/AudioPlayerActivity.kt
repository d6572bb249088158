/*
 * Runs a full-screen player screen that mirrors and drives the shared GlobalAudioPlayer singleton.
 * Startup builds a local playlist from the intent or from the player, may refresh its urls from
 * the remote repository, and shows it in a RecyclerView. It then binds the controls and registers
 * audioStateListener. Player callbacks come back through that listener to update the play button,
 * seek bar, time labels and highlighted item, and the listener is removed in onDestroy. The sort
 * order lives on the player's playSort and changes both how the list is shown and which way the
 * previous and next buttons move.
 */
package com.welmeto.app.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jh.qiniuplayer.bean.AudioItemB
import com.jh.qiniuplayer.service.AudioPlayerService
import com.jh.qiniuplayer.util.GlobalAudioPlayer
import com.jh.qiniuplayer.util.SPHelper
import com.pelvovel.repository.bean.UpdateAudioUrlB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.ktx.loadAvatar
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.ui.adapter.AudioPlayListAdapter
import com.welmeto.app.ui.dialog.AudioPlayerSpeedDialog
import com.welmeto.app.utils.UIHelper

import java.util.Locale

class AudioPlayerActivity : BaseViewActivity() {

    /**
     * Last non-zero duration in ms reported by the player, used to turn the seek bar position back
     * into ms; it stays 0 until such a duration arrives, so a seek made before that goes to 0.
     */
    private var totalTime: Long = 0
    /**
     * True from the start to the end of a seek bar drag; while set, updateAudioProgress leaves the
     * labels and thumb alone so playback updates do not fight the user's finger.
     */
    private var mDragging: Boolean = false
    /**
     * Local playlist, always kept in normal order; reversed only when handed to the adapter.
     */
    private val audioList: ArrayList<AudioItemB> = arrayListOf()
    private lateinit var audioPlayer: GlobalAudioPlayer
    private var adapter: AudioPlayListAdapter? = null
    private var currentAudio: AudioItemB? = null

    override fun openSwipeClose(): Boolean {
        return false
    }

    override fun needShowFloatPlayer(): Boolean {
        return false
    }

    /**
     * initAudioData must fill audioList before initList feeds the adapter, and
     * bindGlobalAudioPlayer assigns the lateinit audioPlayer that the click handlers rely on.
     */
    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        initToolBar()
        initAudioData()
        initList()
        bindGlobalAudioPlayer()
    }

    private fun bindGlobalAudioPlayer() {
        audioPlayer = GlobalAudioPlayer.mInstance
        bindAudioView(true)
        updateAudioView()
        if (audioPlayer.isPlaying()) {
            findViewById<ImageView>(R.id.iv_action).setImageResource(R.drawable.ic_activity_audio_player_pause)
        } else {
            findViewById<ImageView>(R.id.iv_action).setImageResource(R.drawable.ic_activity_audio_player_play)
            // Only the paused path reads the times to draw a static position; the !! throws if the
            // player returns null here.
            val currentTime = audioPlayer.getCurrentTime()!!
            val totalTime = audioPlayer.getTotalTime()!!
            updateAudioProgress(currentTime, totalTime)
        }
    }

    private fun bindAudioView(needSyncSpeed: Boolean) {
        audioPlayer.addAudioStateListener(audioStateListener)
        if (needSyncSpeed) {
            findViewById<TextView>(R.id.tv_play_speed).text = audioPlayer.currentSpeed
        }
        // Only the active sort option is recolored; the other keeps the color from the layout.
        if (GlobalAudioPlayer.mInstance.playSort == AudioPlayerService.PLAY_SORT_NORMAL) {
            findViewById<TextView>(R.id.tv_sort_normal).setTextColor(0xFF3D7EFF.toInt())
        } else {
            findViewById<TextView>(R.id.tv_sort_reverse).setTextColor(0xFF3D7EFF.toInt())
        }
        findViewById<ImageView>(R.id.iv_action).setOnClickListener {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause()
            } else if (!audioPlayer.isPrepare()) {
                val audio = audioList.find {
                    audioPlayer.getAudioId() == it.audioId
                }
                audioPlayer.setAudioDataAndPlay(
                    audio?.name ?: "",
                    audio?.audioUrl ?: "",
                    audio?.image ?: "",
                    audio?.audioId ?: 0L
                )
            } else {
                audioPlayer.play()
            }
        }
        if (findViewById<SeekBar>(R.id.seek_bar).progress.equals(0)) {
            findViewById<SeekBar>(R.id.seek_bar).progress = 0
        }
        findViewById<SeekBar>(R.id.seek_bar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                mDragging = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                mDragging = false
                // The seek bar is treated as per-mille of totalTime: with totalTime 200000 ms and
                // progress 250 the seek goes to 50000 ms, and playback resumes even if it was
                // paused.
                val progress = totalTime * (seekBar?.progress ?: 0) / 1000
                audioPlayer.seekTo(progress)
                audioPlayer.play()
            }

            @SuppressLint("SetTextI18n")
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Programmatic progress updates already set the label in updateAudioProgress, so
                // only user drags are handled here.
                if (!fromUser) return
                findViewById<TextView>(R.id.tv_current_time).text = toPlayerTimeStr(totalTime * progress / 1000)
            }
        })
        findViewById<ImageView>(R.id.iv_pre).setOnClickListener {
            // In reverse order the list is shown reversed, so stepping back on screen means
            // calling playNextAudio, and iv_next mirrors this.
            if (GlobalAudioPlayer.mInstance.playSort == AudioPlayerService.PLAY_SORT_NORMAL) {
                GlobalAudioPlayer.mInstance.playPreAudio()
            } else {
                GlobalAudioPlayer.mInstance.playNextAudio()
            }
        }
        findViewById<ImageView>(R.id.iv_next).setOnClickListener {
            if (GlobalAudioPlayer.mInstance.playSort == AudioPlayerService.PLAY_SORT_NORMAL) {
                GlobalAudioPlayer.mInstance.playNextAudio()
            } else {
                GlobalAudioPlayer.mInstance.playPreAudio()
            }
        }
        findViewById<TextView>(R.id.tv_play_speed).setOnClickListener {
            // The dialog hands back the chosen speed label, which only updates the text here.
            AudioPlayerSpeedDialog {
                findViewById<TextView>(R.id.tv_play_speed).text = it
            }.show(this)
        }
        findViewById<TextView>(R.id.tv_sort_normal).setOnClickListener {
            // Stores the order on the shared player, swaps the highlight colors, and initList
            // re-feeds the adapter in the new order.
            GlobalAudioPlayer.mInstance.playSort = AudioPlayerService.PLAY_SORT_NORMAL
            findViewById<TextView>(R.id.tv_sort_normal).setTextColor(0xFF3D7EFF.toInt())
            findViewById<TextView>(R.id.tv_sort_reverse).setTextColor(0xFF999999.toInt())
            initList()
        }
        findViewById<TextView>(R.id.tv_sort_reverse).setOnClickListener {
            GlobalAudioPlayer.mInstance.playSort = AudioPlayerService.PLAY_SORT_REVERSE
            findViewById<TextView>(R.id.tv_sort_reverse).setTextColor(0xFF3D7EFF.toInt())
            findViewById<TextView>(R.id.tv_sort_normal).setTextColor(0xFF999999.toInt())
            initList()
        }
    }

    /**
     * 监听音频变化
     */
    private val audioStateListener =
        object : AudioPlayerService.AudioStateListener() {
            override fun updateProgress(currentTime: Long, totalTime: Long) {
                updateAudioProgress(currentTime, totalTime)
            }

            override fun onAudioPlay() {
                findViewById<ImageView>(R.id.iv_action).setImageResource(R.drawable.ic_activity_audio_player_pause)
            }

            override fun onAudioPause() {
                findViewById<ImageView>(R.id.iv_action).setImageResource(R.drawable.ic_activity_audio_player_play)
            }

            override fun onStartBuffer() {
                showProgressBar()
            }

            override fun onBufferComplete() {
                hideProgressBar()
            }

            // Title and picture are ignored; updateAudioView re-reads the current item from the
            // player's list.
            override fun onPlayChange(title: String, voicePic: String) {
                updateAudioView()
            }

            // The player was cancelled, so the screen closes itself.
            override fun onCancel() {
                finish()
            }

            override fun onError(code: Int) {
                showToastFail("音频加载失败")
                findViewById<ImageView>(R.id.iv_action).setImageResource(R.drawable.ic_activity_audio_player_play)
            }
        }

    @SuppressLint("SetTextI18n")
    private fun updateAudioView() {
        // The lookup uses the player's list rather than audioList; if the current id is not found
        // the views keep their previous content.
        val audio = GlobalAudioPlayer.mInstance.audioList?.find {
            it.audioId == GlobalAudioPlayer.mInstance.getAudioId()
        } ?: return
        currentAudio = audio
        findViewById<ImageView>(R.id.iv_image).loadAvatar(audio.image)
        findViewById<TextView>(R.id.tv_name).text = audio.name
        findViewById<TextView>(R.id.tv_from).text = "来自「${audio.circle}」"
        findViewById<ImageView>(R.id.iv_image).setOnClickListener {
            // A cid of 0 or null means there is no post to open, so the click does nothing; the
            // check reads currentAudio while the ids come from the audio captured when the
            // listener was set.
            if ((currentAudio?.cid ?: 0) != 0)
                UIHelper.gotoPostDetailActivity(this, audio.gid, audio.cid)
        }
        findViewById<TextView>(R.id.tv_name).setOnClickListener {
            if ((currentAudio?.cid ?: 0) != 0)
                UIHelper.gotoPostDetailActivity(this, audio.gid, audio.cid)
        }
        findViewById<TextView>(R.id.tv_from).setOnClickListener {
            if ((currentAudio?.cid ?: 0) != 0)
                UIHelper.gotoPostDetailActivity(this, audio.gid, audio.cid)
        }
        // Marks the playing item for the adapter and redraws the whole list.
        adapter?.currentAudio = audio
        adapter?.notifyDataSetChanged()
    }

    /**
     * 同步音频进度
     */
    private fun updateAudioProgress(currentTime: Long, totalTime: Long) {
        if (!mDragging) {
            findViewById<TextView>(R.id.tv_total_time).text = toPlayerTimeStr(totalTime)
            findViewById<TextView>(R.id.tv_current_time).text = toPlayerTimeStr(currentTime)
            // A zero total skips the division; e.g. currentTime 45000 and totalTime 180000 give
            // progress 250.
            if (totalTime != 0L) {
                this.totalTime = totalTime
                //进度
                val progress: Int = (currentTime * 1000 / totalTime).toInt()
                findViewById<SeekBar>(R.id.seek_bar).progress = progress
            }
        }
    }

    /**
     * 初始化列表
     */
    private fun initList() {
        // The layout manager and adapter are created only once; later calls just replace the data.
        if (findViewById<RecyclerView>(R.id.rv_play_list).adapter == null) {
            findViewById<RecyclerView>(R.id.rv_play_list).layoutManager =
                LinearLayoutManager(this)
            adapter = AudioPlayListAdapter(this)
            findViewById<RecyclerView>(R.id.rv_play_list).adapter = adapter
        }
        adapter?.setDataToAdapter(if (GlobalAudioPlayer.mInstance.playSort == AudioPlayerService.PLAY_SORT_NORMAL) {
            audioList
        } else {
            // reversed() returns a new list, so audioList itself keeps normal order.
            audioList.reversed()
        })
    }

    /**
     * 从 Intent 或 GlobalAudioPlayer 获取播放列表
     */
    private fun initAudioData() {
        // Intent extras: "audioList" (items to show), "needReplace" and an optional "currentAudio"
        // to start at once.
        val list = intent.getSerializableExtra("audioList") as? ArrayList<AudioItemB>
        if (list != null) {
            val needReplace = intent.getBooleanExtra("needReplace", false)
            // With needReplace the incoming list is used as is; otherwise it is appended to the
            // player's current list, skipping items whose id is already present, and then all
            // urls are refreshed.
            if (needReplace) {
                audioList.addAll(list)
            } else {
                audioList.addAll(GlobalAudioPlayer.mInstance.audioList ?: arrayListOf())
                list.forEach { item ->
                    val same = audioList.find { it.audioId == item.audioId }
                    if (same == null) {
                        audioList.add(item)
                    }
                }
                // The refresh is asynchronous, so the play call below uses the intent item's url
                // before any new urls arrive.
                updateAudioUrl(audioList)
            }
            // When a start item is given, the merged list is published to the player and playback
            // begins immediately.
            val audio = intent.getSerializableExtra("currentAudio") as? AudioItemB
            if (audio != null) {
                GlobalAudioPlayer.mInstance.audioList = audioList
                GlobalAudioPlayer.mInstance.setAudioDataAndPlay(
                    audio.name ?: "",
                    audio.audioUrl ?: "",
                    audio.image ?: "",
                    audio.audioId
                )
            }
        } else {
            audioList.addAll(GlobalAudioPlayer.mInstance.audioList ?: arrayListOf())
            // Only the first item's url is checked; an empty one triggers a refresh of the whole
            // list.
            if (audioList.size > 0) {
                if (audioList[0].audioUrl.isNullOrEmpty()) {
                    //音频地址为空时重新获取
                    updateAudioUrl(audioList)
                }
            }
        }
    }

    private fun updateAudioUrl(audioList: ArrayList<AudioItemB>) {
        // Ids are sent comma-joined, e.g. ids 11 and 12 become "11,12".
        val attachIds = audioList.map { it.audioId }.joinToString(separator = ",")
        RepositoryFactory.remote().misc().updateAudioUrl(
            attachIds
        ).subscribe(object : OnRequestObserver<UpdateAudioUrlB>(this) {
            override fun onSucceed(result: UpdateAudioUrlB?): Boolean {
                // Each returned entity sets the url on the item whose audioId equals its attachId;
                // items with no entity keep their old url.
                result?.list?.forEach { entity ->
                    val audio = audioList.find { entity.attachId == it.audioId }
                    if (audio != null) {
                        audio.audioUrl = entity.url
                    }
                }
                // Items still lacking a url are dropped, and the filtered list replaces both the
                // local and the player's lists.
                val resultList = audioList.filter {
                    it.audioUrl != null && it.audioUrl != ""
                }
                audioList.clear()
                audioList.addAll(resultList)
                GlobalAudioPlayer.mInstance.audioList = resultList as ArrayList<AudioItemB> //重置列表
                initList() //更新列表
                // If the saved play id is still in the refreshed list, that item is loaded and
                // moved to the saved time; since this runs after the response, it can replace the
                // item started in initAudioData.
                val audioPlayId = SPHelper.getAudioPlayId()
                val audio = audioList.find { it.audioId == audioPlayId }
                if (audio != null) {
                    val audioPlayTime = SPHelper.getAudioPlayTime()
                    GlobalAudioPlayer.mInstance.audioList = audioList
                    GlobalAudioPlayer.mInstance.setAudioDataAndSeek(
                        audio.name ?: "",
                        audio.audioUrl ?: "",
                        audio.image ?: "",
                        audio.audioId,
                        audioPlayTime
                    )
                }
                return true
            }
        })
    }

    private fun initToolBar() {
        StatusBarCenter.setColor(currentActivity, R.color.colorBackground)
        ToolBarManager.with(currentActivity, contentView)
            .setBackground(R.color.colorTransparent)
            .setNavigationIcon(R.drawable.ic_audio_player_close)
            .setTitle("")
    }

    private fun toPlayerTimeStr(time: Long): String {
        // Milliseconds become mm:ss with minutes uncapped: 125000 ms gives "02:05", and 3700000 ms
        // gives "61:40".
        val mTotalTime = (time / 1000).toInt()
        return String.format(Locale.US, "%02d:%02d", mTotalTime / 60, mTotalTime % 60);
    }

    /**
     * Closes with the screen sliding out to the bottom.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(
            R.anim.stand,
            R.anim.slide_out_from_bottom
        )
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_audio_player
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player can outlive this screen, so the listener is removed to stop callbacks into a
        // destroyed activity.
        GlobalAudioPlayer.mInstance.removeAudioStateListener(audioStateListener)
    }

}
