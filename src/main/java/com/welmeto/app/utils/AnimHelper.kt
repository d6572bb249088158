/*
 * Plays a "good" toggle effect on an icon. Turning it on shrinks the icon to nothing around its
 * center, marks the container activated and bounces the icon back. Turning it off cancels any
 * animation and deactivates the container right away.
 */
package com.welmeto.app.utils

import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnticipateInterpolator
import android.view.animation.BounceInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView

object AnimHelper {
    fun startGoodAnim(viewGroup: ViewGroup, imageView: ImageView, isGood: Boolean) {
        if (isGood) {
            // Both animations set fillAfter to false, so the icon returns to normal scale when
            // each one ends.
            ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                duration = 250L
                fillAfter = false
                interpolator = AnticipateInterpolator()
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation?) {
                    }

                    override fun onAnimationEnd(animation: Animation?) {
                        // The activated state is set at the icon's smallest point, so any
                        // state-based drawable swap is hidden before it regrows.
                        viewGroup.isActivated = true
                        ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                            duration = 280L
                            fillAfter = false
                            interpolator = BounceInterpolator()
                            imageView.startAnimation(this)
                        }
                    }

                    override fun onAnimationRepeat(animation: Animation?) {
                    }
                })
                imageView.startAnimation(this)
            }
        } else {
            // Clearing the animation stops the shrink listener's callbacks, so the container is
            // not reactivated afterward.
            imageView.clearAnimation()
            viewGroup.isActivated = false
        }
    }
}
