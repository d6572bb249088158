/*
 * Shows the popupwindow_circle_list layout at the parent's top-left as one tappable view,
 * forwarding each tap to onClickListener, which callers may assign at any time before the tap.
 */
package com.welmeto.app.ui.popupwindow

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.pelvovel.universalib.origin.view.BasePopupWindow
import com.welmeto.app.R

class ClickTopPopupWindow(context: Context) : BasePopupWindow(context) {

    var onClickListener: (() -> Unit)? = null

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_circle_list, null)
        contentView.setOnClickListener { onClickListener?.invoke() }
        setContentView(contentView)
    }

    fun show(parent: ViewGroup): ClickTopPopupWindow {
        // The context must be an Activity for this cast; a finishing or destroyed Activity skips
        // showing, and this is returned for chaining.
        if (!((context as Activity).isFinishing || (context as Activity).isDestroyed)) {
            showAtLocation(parent, Gravity.LEFT or Gravity.TOP, 0, 0)
        }

        return this
    }

}
