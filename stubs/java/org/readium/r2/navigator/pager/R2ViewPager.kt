// Stand-in for the EPUB toolkit's org.readium.r2.navigator.pager.R2ViewPager (the toolkit is not served); written from the app's call sites.
package org.readium.r2.navigator.pager

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * One page per resource of the reading order. It never takes a touch away from its pages: the web
 * views turn pages (and resources) themselves, so the pager only follows drags its page leaves
 * unhandled (e.g. on the closing page).
 */
class R2ViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = false
}
