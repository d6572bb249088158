/*
 * Robolectric test of GlobalAudioPlayer against an AudioPlayerService built in the test. The
 * service is registered as the answer to bindService, so init can connect without a system
 * service. ShadowMediaPlayer supplies media data per URL, and the main looper is idled after each
 * step so posted callbacks run. The test walks through start and bind, playing a two-item list,
 * skipping, toggling play through the notification's inflated views, and closing.
 */
package com.jh.qiniuplayer

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.jh.qiniuplayer.bean.AudioItemB
import com.jh.qiniuplayer.service.AudioPlayerService
import com.jh.qiniuplayer.util.GlobalAudioPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GlobalAudioPlayerTest {

    /**
     * Registers the URL with ShadowMediaPlayer as 60,000 ms long with a 10 ms preparation delay,
     * which the getTotalTime check expects.
     */
    private fun item(id: Long, name: String) = AudioItemB().apply {
        audioId = id
        this.name = name
        audioUrl = "http://127.0.0.1/audio/$id.mp3"
        image = ""
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioUrl), ShadowMediaPlayer.MediaInfo(60_000, 10))
    }

    /**
     * Runs main-looper tasks due in the next 100 ms. That is enough for the 10 ms preparation and
     * for posted callbacks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Glide holds a static instance, and tearing it down stops one test's state from reaching the
     * next.
     */
    @After
    fun tearDown() = Glide.tearDown()

    @Test
    fun `J1 plays a list of two in the player service, goes next, pauses and resumes from the notification, stops on close`() {
        val app = RuntimeEnvironment.getApplication()
        // the service the player binds to, answering the bind with its own binder
        val controller = Robolectric.buildService(AudioPlayerService::class.java).create()
        val service = controller.get()
        val bindIntent = Intent(app, AudioPlayerService::class.java)
        // Makes bindService hand the service's own binder to the player's connection.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            bindIntent, ComponentName(app, AudioPlayerService::class.java), service.onBind(bindIntent))

        GlobalAudioPlayer.init(app, Activity::class.java, android.R.drawable.ic_media_play)
        idle()
        val player = GlobalAudioPlayer.mInstance
        // nextStartedService removes and returns the first started intent, here the one sent by
        // init.
        assertEquals(AudioPlayerService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        assertTrue(player.isConnect)

        val first = item(1, "第一段")
        val second = item(2, "第二段")
        player.setAudioList(arrayListOf(first, second))
        player.setAudioDataAndPlay(first.name, first.audioUrl, first.image, first.audioId)
        idle()
        assertTrue(player.isPlaying())
        assertEquals("第一段", player.getTitle())
        assertEquals(60_000L, player.getTotalTime())
        assertNotNull(shadowOf(service).lastForegroundNotification)

        player.playNextAudio()
        idle()
        assertEquals(2L, player.getAudioId())
        assertEquals("第二段", player.getTitle())
        assertTrue(player.isPlaying)

        // a button of the notification: click it in the inflated notification view, then deliver
        // the service intent it sent
        fun press(button: Int, action: String) {
            // Cleared first so that the intent read next is the one this click sent.
            shadowOf(app).clearStartedServices()
            val views = shadowOf(service).lastForegroundNotification.contentView.apply(app, FrameLayout(app))
            views.findViewById<View>(button).performClick()
            val sent = shadowOf(app).nextStartedService
            assertEquals(action, sent.action)
            // Robolectric does not deliver started intents by itself, so the test passes this one
            // to onStartCommand.
            controller.withIntent(sent).startCommand(0, 1)
            idle()
        }
        // The play button toggles: the first press pauses and the second resumes, and both send
        // the action play.
        press(R.id.iv_play, "play")
        assertFalse(player.isPlaying())
        press(R.id.iv_play, "play")
        assertTrue(player.isPlaying())

        press(R.id.iv_close, "close")
        assertFalse(player.isPlaying())
        assertTrue(player.getAudioList()!!.isEmpty())
        assertEquals(-1L, player.getAudioId())
        assertTrue(shadowOf(service).isForegroundStopped)
    }
}
