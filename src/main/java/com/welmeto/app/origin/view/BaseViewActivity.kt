/*
 * Base activity that adds shared behaviour around the lifecycle. After the view is attached, it
 * locks portrait and can wire a swipe-back helper. It reports resume and pause to analytics and
 * pauses Glide loading while the screen is paused. It shows the floating audio icon between start
 * and stop when audio is queued. Subclasses turn features off by overriding openSwipeClose and
 * needShowFloatPlayer.
 */
package com.welmeto.app.origin.view

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MotionEvent
import cn.simonlee.widget.swipeback.SwipeBackHelper
import com.bumptech.glide.Glide
import com.jh.qiniuplayer.util.GlobalAudioPlayer
import com.umeng.analytics.MobclickAgent
import com.pelvovel.universalib.origin.mvp.BaseView
import com.pelvovel.universalib.origin.view.BaseActivity
import com.welmeto.app.R
import com.welmeto.app.utils.FloatAudioViewHelper

abstract class BaseViewActivity : BaseActivity(), BaseView {

    var mSwipeBackHelper: SwipeBackHelper? = null

    open fun openSwipeClose(): Boolean {
        return true
    }

    final override fun beforeViewAttachBaseViewAction(savedInstanceState: Bundle?) {
        // A factor of 1.0f leaves the scale as it is; changing this factor changes the text scale
        // of later screens.
        resources.displayMetrics.scaledDensity = resources.displayMetrics.scaledDensity * 1.0f //设置后续界面的字体比例
    }

    final override fun afterViewAttachBaseViewAction(savedInstanceState: Bundle?) {
        // Any exception from the orientation or swipe-back setup is swallowed, so a failure leaves
        // the screen without swipe-back instead of crashing it.
        try {
            //设置强制竖屏
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            //initBackHelper
            if (openSwipeClose()) {
                // The helper exists only when openSwipeClose returns true; otherwise
                // mSwipeBackHelper stays null and the touch overrides below skip it.
                mSwipeBackHelper = SwipeBackHelper(this)
                mSwipeBackHelper?.setWindowBackgroundColor(resources.getColor(R.color.colorBackground))
                contentView.setBackgroundColor(resources.getColor(R.color.colorBackground))
            }
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
        Glide.with(this).resumeRequests() //重启启动Glide加载图片
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
        Glide.with(this).pauseRequests() //界面暂停的时候，暂停Glide加载图片
    }

    override fun onStart() {
        super.onStart()
        if (needShowFloatPlayer()) {
            val audios = GlobalAudioPlayer.mInstance.audioList
            // The icon is attached only when the global player's list is non-null and non-empty.
            if (audios != null && !audios.isEmpty()) {
                FloatAudioViewHelper.attach(this) //显示音乐图标
            }
        }
    }

    open fun needShowFloatPlayer(): Boolean {
        return true
    }

    /**
     * 在界面停止的时候，隐藏音乐图标（不销毁）
     */
    override fun onStop() {
        super.onStop()
        // Runs on every stop, whatever needShowFloatPlayer returns, as the counterpart of the
        // attach in onStart.
        FloatAudioViewHelper.detach(this) //隐藏音乐图标
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // The helper sees each touch first, but its result is ignored; normal dispatch alone
        // decides whether the event is consumed.
        mSwipeBackHelper?.dispatchTouchEvent(event)
        return super.dispatchTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        mSwipeBackHelper?.onTouchEvent(event)
        return super.onTouchEvent(event)
    }
}
