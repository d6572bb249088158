/*
 * Shows and keeps up an ongoing media-style notification for the audio service, built from a
 * custom RemoteViews layout with a title, a play button, a close button and a round cover image.
 * showNotification must run first, because it creates the RemoteViews and the Notification that
 * the icon setters and the Glide callback later change. Each of those updates posts the
 * notification again under the same id, so it replaces the one already shown. On API 26 and above
 * the notification is also attached to the service through startForeground, and closeNotification
 * undoes whichever step was taken.
 */
package com.jh.qiniuplayer.notification

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.widget.RemoteViews

import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.graphics.drawable.toBitmap

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jh.qiniuplayer.R
import com.jh.qiniuplayer.service.AudioPlayerService

class AudioPlayerNotification {
    /**
     * Channel id passed to the builder; on API 26 and above a notification is shown only in an
     * existing channel with this id.
     */
    val CHANNEL_ID = "qiniu_player"
    /**
     * One id is used for every post, update and cancel, so each later notify call replaces the
     * shown notification instead of adding another.
     */
    val PLAYER_NOTIFICATION_ID: Int = 1

    /**
     * Both fields stay null until showNotification runs, and every updater returns early while
     * notification is null, so calling them earlier does nothing.
     */
    private var remoteView: RemoteViews? = null
    private var notification: Notification? = null

    fun showNotification(context: Service, title: String, @DrawableRes smallIcon: Int, clickIntent: PendingIntent, voicePic: String) {
        remoteView = RemoteViews(context.packageName, R.layout.notification_voice_player).apply {
            setTextViewText(R.id.tv_title, title)
            // Both buttons send intents to AudioPlayerService, and the service can tell them apart
            // only by the action strings "play" and "close".
            setOnClickPendingIntent(R.id.iv_play, getPlayIntent(context, "play"))
            setOnClickPendingIntent(R.id.iv_close, getPlayIntent(context, "close"))
        }
        // Ongoing stops the user from swiping the notification away; tapping its body fires the
        // caller's clickIntent.
        notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setCustomContentView(remoteView)
                .setSmallIcon(smallIcon)
                .setStyle(androidx.media.app.NotificationCompat.MediaStyle())
                .setContentIntent(clickIntent)
                .setOngoing(true)
                .build()
        // The cover loads asynchronously, so the notification is first posted without it and
        // posted again once the bitmap arrives.
        loadVoicePic(context, voicePic)
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForeground(PLAYER_NOTIFICATION_ID, notification)
        } else {
            NotificationManagerCompat.from(context).notify(PLAYER_NOTIFICATION_ID, notification!!)
        }

    }

    /**
     * 加载音频头像
     */
    private fun loadVoicePic(context: Context, voicePic: String) {
        Glide.with(context)
                .asBitmap()
                .load(voicePic)
                .apply(RequestOptions().circleCrop())
                .into(object : SimpleTarget<Bitmap>() {
                    // Puts the circle-cropped bitmap into the stored remoteView and posts the
                    // stored notification again under the same id.
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        if (notification == null) return
                        remoteView?.setImageViewBitmap(R.id.iv_image, resource)
                        NotificationManagerCompat.from(context).notify(PLAYER_NOTIFICATION_ID, notification!!)
                    }
                })
    }

    private fun getPlayIntent(context: Context, action: String): PendingIntent {
        val intent = Intent(context, AudioPlayerService::class.java)
        intent.action = action
        // Every intent uses request code 0, but the action is part of Intent equality, so "play"
        // and "close" still get separate PendingIntents.
        return PendingIntent.getService(context, 0, intent, 0)
    }

    /**
     * Swaps the play button image for the play drawable and posts again; setPauseIcon does the
     * same with the pause drawable.
     */
    fun setPlayIcon(context: Context) {
        if (notification == null) return
        remoteView?.setImageViewBitmap(R.id.iv_play, context.resources.getDrawable(R.drawable.ic_notification_play).toBitmap())
        NotificationManagerCompat.from(context)
                .notify(PLAYER_NOTIFICATION_ID, notification!!)

    }

    fun setPauseIcon(context: Context) {
        if (notification == null) return
        remoteView?.setImageViewBitmap(R.id.iv_play, context.resources.getDrawable(R.drawable.ic_notification_pause).toBitmap())
        NotificationManagerCompat.from(context)
                .notify(PLAYER_NOTIFICATION_ID, notification!!)
    }

    /**
     * 关闭语音通知
     */
    fun closeNotification(context: Service) {
        // Mirrors showNotification: on API 26 and above the service leaves the foreground state,
        // otherwise the posted notification is cancelled.
        if (Build.VERSION.SDK_INT >= 26) {
            context.stopForeground(PLAYER_NOTIFICATION_ID)
        } else {
            NotificationManagerCompat.from(context).cancel(PLAYER_NOTIFICATION_ID)
        }
    }
}
