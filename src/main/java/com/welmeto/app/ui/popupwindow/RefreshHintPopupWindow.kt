/*
 * Shows a full-width popup whose content is the inflated refresh-hint layout, with the default
 * mask turned on.
 */
package com.welmeto.app.ui.popupwindow

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.pelvovel.universalib.origin.view.BasePopupWindow
import com.welmeto.app.R

class RefreshHintPopupWindow(context: Context) : BasePopupWindow(context) {

    init {
        setUseDefaultMask(true)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.MATCH_PARENT
        contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_refresh_hint, null)
    }

}
