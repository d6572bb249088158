/*
 * Sets up the global audio player with AudioPlayerActivity and the launcher icon, and registers a
 * hook that runs once the player's service connects. It then creates a low-importance notification
 * channel with the id CHANNEL_ID.
 */
package com.welmeto.app.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.jh.qiniuplayer.util.GlobalAudioPlayer
import com.welmeto.app.R
import com.welmeto.app.ui.activity.AudioPlayerActivity

object QiNiuPlayerCenter {

    const val CHANNEL_ID = "qiniu_player"
    const val PLAYER_NOTIFICATION_ID = 1

    fun init(context: Context) {
        GlobalAudioPlayer.init(context, AudioPlayerActivity::class.java, R.mipmap.ic_launcher);
        // The hook fires only after the player service connects, so listener setup is deferred
        // until then.
        GlobalAudioPlayer.getMInstance().setOnServiceConnectComplete {
            addGlobalAudioListener()
        }

        createNotificationChannel(context)
    }

    // 创建通知渠道（Android 8.0+ 必须）
    private fun createNotificationChannel(context: Context) {
        // Notification channels exist only from API 26, so nothing is created on older systems.
        // Creating a channel that already exists again has no further effect, so calling init more
        // than once does not add channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "播放器", // 渠道名称（用户可见）
                NotificationManager.IMPORTANCE_LOW // 低重要性：无提示音
            ).apply {
                description = "播放器" // 渠道描述（用户可见）
            }

            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
    }

    fun addGlobalAudioListener() {
    }

    fun getNextAudioData(columnDetailId: Int) {
    }
}
