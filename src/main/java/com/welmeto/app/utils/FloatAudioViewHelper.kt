/*
 * Keeps a single floating audio-player view and moves it between the content frames of activities,
 * so the same player bar appears on whichever screen attaches it. The view is inflated lazily
 * once. mContainer weakly tracks the frame that holds it, so this object does not keep that frame
 * reachable. attach moves the view out of the tracked frame and into a new one, detach removes it,
 * and the player's cancel callback detaches it without any caller.
 */
package com.welmeto.app.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.jh.qiniuplayer.service.AudioPlayerService
import com.jh.qiniuplayer.util.GlobalAudioPlayer
import com.jh.qiniuplayer.weight.FloatAudioPlayerView
import com.pelvovel.universalib.ktx.dip2px
import com.welmeto.app.AppData
import com.welmeto.app.R
import java.lang.ref.WeakReference

object FloatAudioViewHelper {
    private var mContainer: WeakReference<FrameLayout>? = null
    private fun getActivityRoot(activity: Activity?): FrameLayout? {
        // Returns null for a missing activity, and also when the content view is not a
        // FrameLayout, because the failed cast is caught.
        if (activity == null) return null
        try {
            val root = activity.window.decorView.findViewById<View>(android.R.id.content)
            return root as FrameLayout
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    val floatAudioView: View by lazy {
        initAudioView()
    }

    private fun getContainer(): FrameLayout? = mContainer?.get()

    fun attach(activity: Activity?) {
        attach(getActivityRoot(activity))
    }

    fun attach(container: FrameLayout?) {
        if (container == null) {
            mContainer = WeakReference<FrameLayout>(container)
            return
        }
        if (floatAudioView.parent == container) {
            return
        }
        // A View can have only one parent, so the view is removed from the previously tracked
        // frame before addView.
        if (getContainer() != null && floatAudioView.parent === getContainer()) {
            getContainer()!!.removeView(floatAudioView)
        }
        mContainer = WeakReference<FrameLayout>(container)
        container.addView(floatAudioView)
    }

    fun detach(activity: Activity?) {
        detach(getActivityRoot(activity))
    }

    fun detach(container: ViewGroup?) {
        // Removes the view only while the given container holds it.
        if (container != null && floatAudioView.parent === container)
            container.removeView(floatAudioView)
        // The tracked frame is forgotten only when it is the frame being detached from.
        if (getContainer() === container) {
            mContainer = null
        }
    }

    @SuppressLint("InflateParams")
    internal fun initAudioView(): View {
        var view = LayoutInflater.from(AppData.context).inflate(R.layout.view_float_audio_view, null)
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The view is inflated without a parent, so its params are set here: wrap content, pinned
        // to the bottom, 150dp up.
        lp.gravity = Gravity.BOTTOM
        lp.bottomMargin = AppData.context.dip2px(150f)
        view.layoutParams = lp
        // Only ACTION_DOWN on the close area clears the player and consumes the touch; other
        // events return false.
        view.findViewById<FrameLayout>(R.id.fl_close).setOnTouchListener { _, event -> event?.let {if (it.action == MotionEvent.ACTION_DOWN){ GlobalAudioPlayer.mInstance.clearVoice() ;true}  else false} ?: false
        }
        view.findViewById<FloatAudioPlayerView>(R.id.view_audio_player).setOnClickListener(View.OnClickListener {
            val activity = AppData.currentActivity ?: return@OnClickListener
            UIHelper.gotoAudioPlayerActivity(activity)
        })
        GlobalAudioPlayer.mInstance
                .addAudioStateListener(object : AudioPlayerService.AudioStateListener() {
                    // When playback is cancelled, the view removes itself from whatever ViewGroup
                    // holds it, which also clears mContainer if that was the tracked frame.
                    override fun onCancel() {
                        val parent = view.getParent()
                        if (parent is ViewGroup) {
                            detach(parent as ViewGroup)
                        }
                    }
                })

        return view
    }
}
