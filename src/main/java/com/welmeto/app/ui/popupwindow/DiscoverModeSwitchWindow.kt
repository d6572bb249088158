/*
 * Shows a popup holding one switch, which starts from the stored simple-mode preference. Flipping
 * the switch dismisses the popup and forwards the switch and its new state to onCheckedListener.
 * This code never writes the preference back, and a tap on the root view also dismisses the popup.
 */
package com.welmeto.app.ui.popupwindow

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.suke.widget.SwitchButton
import com.pelvovel.universalib.origin.view.BasePopupWindow
import com.welmeto.app.R
import com.welmeto.app.origin.center.SharePreferenceCenter
import kotlinx.android.synthetic.main.popupwindow_discover_switch.view.*

class DiscoverModeSwitchWindow(context: Context) : BasePopupWindow(context) {

    var onCheckedListener: ((View, Boolean) -> Unit)? = null

    init {

        val view = LayoutInflater.from(context).inflate(R.layout.popupwindow_discover_switch, null)

        with(view) {

            setOnClickListener {

                dismiss()
            }

            // The stored state is applied before the listener is attached, so setting it does not
            // fire onCheckedListener.
            switch_mode.isChecked = SharePreferenceCenter.getAppShare().isDiscoverSimpleMode

            switch_mode.setOnCheckedChangeListener { view: SwitchButton, isChecked: Boolean ->

                dismiss()

                onCheckedListener?.invoke(view, isChecked)
            }
        }

        contentView = view
    }

    fun show(parent: ViewGroup): DiscoverModeSwitchWindow {

        // Places the popup at the parent's top-left corner with no offset, and returns this so the
        // call can be chained.
        showAtLocation(parent, Gravity.LEFT or Gravity.TOP, 0, 0)

        return this
    }
}
