// Stand-in for the EPUB toolkit's org.readium.r2.navigator.pager.R2BasicWebView (the toolkit is not served); written from the app's call sites.
package org.readium.r2.navigator.pager

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject
import org.json.JSONTokener
import org.readium.r2.navigator.R2EpubActivity
import org.readium.r2.shared.Locations
import kotlin.math.abs

/**
 * Shows one resource of the book, laid out in screen-wide columns by the server's stylesheet, and
 * turns its pages through the server's script: a tap on the left or right third turns a page (at
 * the first or last page, the resource), a horizontal swipe too, a tap in the middle toggles the
 * reader's bars. Selected text gets a "分享" action that hands it to the reader.
 */
@SuppressLint("SetJavaScriptEnabled")
open class R2BasicWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    /** The reader this page belongs to; told about page changes, taps and the edges of the resource. */
    var navigator: R2EpubActivity? = null

    /** Current page inside the resource (from 0) and the number of pages. */
    var pageIndex = 0
        private set
    var totalPages = 1
        private set

    private var loaded = false
    private var pendingLocations: Locations? = null
    private var downX = 0f
    private var downY = 0f
    private var downTime = 0L

    init {
        settings.javaScriptEnabled = true
        setBackgroundColor(Color.TRANSPARENT)
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        addJavascriptInterface(Bridge(), "R2Android")
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                loaded = true
                val locations = pendingLocations
                pendingLocations = null
                if (locations != null) goTo(locations) else reportPage()
            }

            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null) navigator?.openLink(url)
                return true
            }
        }
    }

    /** Opens the place; before the resource has loaded it is kept and opened on load. */
    fun goTo(locations: Locations) {
        if (!loaded) {
            pendingLocations = locations
            return
        }
        val fragment = locations.fragment?.removePrefix("#")
        if (!fragment.isNullOrEmpty()) {
            runScript("r2.goToAnchor(${JSONObject.quote(fragment)})")
        } else {
            runScript("r2.goToProgression(${locations.progression ?: 0.0})")
        }
    }

    fun scrollToStart(animated: Boolean) = goTo(Locations(progression = 0.0))

    fun scrollToEnd() = goTo(Locations(progression = 1.0))

    /** Next page, or the next resource from the last page. */
    fun scrollRight() = runScript("r2.next()") { if (it == "false") navigator?.nextResource() }

    /** Previous page, or the previous resource from the first page. */
    fun scrollLeft() = runScript("r2.previous()") { if (it == "false") navigator?.previousResource() }

    /** Asks the script to report the current page again (e.g. after the text reflowed). */
    fun reportPage() = runScript("r2.report()")

    /** Text from the start of the current page (up to about 100 characters). */
    fun getFirstElementOnScreen(callback: (String) -> Unit) =
        runScript("r2.firstVisibleText()") { callback(it) }

    /** The app's addition: sets a CSS property on the body, keeping the reading position. */
    fun changeBodyStyle(name: String, value: String) =
        runScript("r2.setStyle(${JSONObject.quote(name)}, ${JSONObject.quote(value)})")

    private fun runScript(script: String, result: ((String) -> Unit)? = null) {
        if (!loaded) return
        evaluateJavascript(script) { value ->
            result?.invoke(runCatching { JSONTokener(value).nextValue() }.getOrNull()?.toString() ?: "")
        }
    }

    private fun onTap(x: Float) {
        val reader = navigator ?: return
        when {
            x < width * 0.3f -> if (!reader.hideActionBar()) scrollLeft()
            x > width * 0.7f -> if (!reader.hideActionBar()) scrollRight()
            else -> reader.toggleActionBar()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                downTime = event.eventTime
            }
            MotionEvent.ACTION_UP -> if (event.eventTime - downTime < ViewConfiguration.getLongPressTimeout()) {
                val dx = event.x - downX
                val dy = event.y - downY
                val slop = ViewConfiguration.get(context).scaledTouchSlop
                if (abs(dx) > slop * 3 && abs(dx) > abs(dy)) {
                    if (dx < 0) scrollRight() else scrollLeft()
                } else if (abs(dx) < slop && abs(dy) < slop) {
                    onTap(event.x)
                }
            }
        }
        return super.onTouchEvent(event)
    }

    override fun startActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? =
        super.startActionMode(callback?.let { ShareSelection(it) }, type)

    override fun startActionMode(callback: ActionMode.Callback?): ActionMode? =
        super.startActionMode(callback?.let { ShareSelection(it) })

    private inner class ShareSelection(val wrapped: ActionMode.Callback) : ActionMode.Callback2() {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            val shown = wrapped.onCreateActionMode(mode, menu)
            menu.add(Menu.NONE, SHARE_ITEM_ID, Menu.NONE, "分享")
            return shown
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean =
            wrapped.onPrepareActionMode(mode, menu)

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            if (item.itemId != SHARE_ITEM_ID) return wrapped.onActionItemClicked(mode, item)
            // the app takes the script's value as it comes (a JSON string literal) and unwraps it itself
            if (loaded) evaluateJavascript("r2.selectedText()") { if (it != null && it.startsWith("\"") && it.length > 2) navigator?.shareText(it) }
            mode.finish()
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) = wrapped.onDestroyActionMode(mode)

        override fun onGetContentRect(mode: ActionMode, view: View, outRect: Rect) {
            val callback2 = wrapped as? ActionMode.Callback2
            if (callback2 != null) callback2.onGetContentRect(mode, view, outRect)
            else super.onGetContentRect(mode, view, outRect)
        }
    }

    private inner class Bridge {
        @JavascriptInterface
        fun onPage(index: Int, count: Int) {
            post {
                pageIndex = index
                totalPages = count
                navigator?.onWebViewPageChanged(this@R2BasicWebView)
            }
        }
    }

    companion object {
        private const val SHARE_ITEM_ID = 0x5232
    }
}
