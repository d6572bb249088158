/*
 * Persists the audio playlist, the last audio id and the last play time in the private
 * SharedPreferences file named by APP_AUDIO. Each method opens that file through
 * GlobalAudioPlayer.mInstance.context, so GlobalAudioPlayer.init must have run first. Writes use
 * apply(), which updates the in-memory values at once and saves to disk in the background.
 */
package com.jh.qiniuplayer.util

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jh.qiniuplayer.bean.AudioItemB

object SPHelper {
    private val APP_AUDIO = "app_audio"
    private val AUDIO_PLAY_LIST = "audio_play_list"
    private val AUDIO_PLAY_ID = "audio_play_id"
    private val AUDIO_PLAY_TIME = "audio_play_time"

    fun saveAudioPlayList(audioPlayData: ArrayList<AudioItemB>) {
        val sharedPreferences =
                GlobalAudioPlayer.mInstance.context.getSharedPreferences(
                        APP_AUDIO,
                        Context.MODE_PRIVATE
                )
        val editor = sharedPreferences.edit()
        // The whole list is stored as one JSON string, replacing whatever was saved before.
        editor.putString(AUDIO_PLAY_LIST, Gson().toJson(audioPlayData)).apply()
    }

    fun getAudioPlayList(): ArrayList<AudioItemB> {
        val sharedPreferences =
                GlobalAudioPlayer.mInstance.context.getSharedPreferences(
                        APP_AUDIO,
                        Context.MODE_PRIVATE
                )
        // The "[]" default makes a missing entry parse to an empty list.
        val audioListJson = sharedPreferences.getString(AUDIO_PLAY_LIST, "[]")
        // The anonymous TypeToken subclass keeps the AudioItemB element type, which a plain class
        // literal would lose to erasure.
        return Gson().fromJson(audioListJson, object : TypeToken<ArrayList<AudioItemB>>() {}.type)
    }

    fun saveAudioPlayId(audioId: Long) {
        val sharedPreferences =
                GlobalAudioPlayer.mInstance.context.getSharedPreferences(
                        APP_AUDIO,
                        Context.MODE_PRIVATE
                )
        val editor = sharedPreferences.edit()
        editor.putLong(AUDIO_PLAY_ID, audioId).apply()
    }

    fun getAudioPlayId(): Long {
        val sharedPreferences =
                GlobalAudioPlayer.mInstance.context.getSharedPreferences(
                        APP_AUDIO,
                        Context.MODE_PRIVATE
                )
        // Returns 0 when no id has been saved.
        return sharedPreferences.getLong(AUDIO_PLAY_ID, 0L)
    }

    fun saveAudioPlayTime(playTime: Long) {
        val sharedPreferences =
                GlobalAudioPlayer.mInstance.context.getSharedPreferences(
                        APP_AUDIO,
                        Context.MODE_PRIVATE
                )
        val editor = sharedPreferences.edit()
        editor.putLong(AUDIO_PLAY_TIME, playTime).apply()
    }

    fun getAudioPlayTime(): Long {
        val sharedPreferences =
                GlobalAudioPlayer.mInstance.context.getSharedPreferences(
                        APP_AUDIO,
                        Context.MODE_PRIVATE
                )
        // Returns 0 when no play time has been saved.
        return sharedPreferences.getLong(AUDIO_PLAY_TIME, 0L)
    }
}
