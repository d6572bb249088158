/*
 * Adapts a PullRefreshLayout to the RefreshLayout interface. The constructor styles the widget and
 * installs a ring drawable. It then forwards the widget's pull callback to
 * onHeaderRefreshListener, which callers assign afterwards. Starting and stopping the spinner are
 * posted to the view's queue instead of being applied directly.
 */
package com.welmeto.app.origin.list.refresh

import androidx.core.content.ContextCompat
import com.baoyz.widget.PullRefreshLayout
import com.welmeto.app.AppData
import com.welmeto.app.R
import com.welmeto.app.view.RedRingRefreshDrawable

class PullRefreshLayoutImpl(private var refreshLayout: PullRefreshLayout) : RefreshLayout {
    override var onHeaderRefreshListener: (() -> Unit)? = null

    init{
        refreshLayout.setRefreshStyle(0)
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(AppData.context, R.color.colorAccent))

        val context = refreshLayout.getContext()
        refreshLayout.setRefreshDrawable(RedRingRefreshDrawable(context, refreshLayout, R.drawable.base_loading_circle, 20))

        refreshLayout.setOnRefreshListener(object : PullRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The listener is read when the refresh happens, so one assigned after
                // construction still fires; while it is null, a pull does nothing.
                onHeaderRefreshListener?.invoke()
            }
        })
    }

    override fun beginRefreshAnimation() {
        refreshLayout.postDelayed(object : Runnable {
            override fun run() {
                refreshLayout.setRefreshing(true)
            }
        }, 0)
    }

    override fun endRefreshAnimation() {
        if (refreshLayout == null) return
        // The 800 ms delay keeps the spinner showing for that long after loading ends, even if
        // loading ends at once.
        refreshLayout.postDelayed(object : Runnable {
            override fun run() {
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false)
            }
        }, 800)
    }
}
