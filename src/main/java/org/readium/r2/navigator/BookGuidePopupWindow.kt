/*
 * Builds the guide view in code: a full-screen horizontal row of three labels on a tinted
 * background, which show places centred in the anchor's window.
 */
package org.readium.r2.navigator

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

/**
 * First-run reading guide: a dimmed overlay showing the three tap zones (previous page, menu, next
 * page); any tap closes it.
 */
class BookGuidePopupWindow(val activity: Activity) : PopupWindow(activity) {

    init {
        contentView = LinearLayout(activity).apply {
            orientation = LinearLayout.HORIZONTAL
            setBackgroundColor(Color.parseColor("#B3000000"))
            // Zero widths with weights split the row 0.3, 0.4 and 0.3. On a 1080 px wide screen,
            // the menu label gets 432 px and each page label gets 324 px.
            listOf("上一页", "菜单", "下一页").forEachIndexed { index, label ->
                addView(TextView(activity).apply {
                    text = label
                    textSize = 16f
                    gravity = Gravity.CENTER
                    setTextColor(Color.WHITE)
                }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, if (index == 1) 0.4f else 0.3f))
            }
            // The listener sits on the row. The labels set no click listener, so taps on them also
            // reach the row and dismiss the popup.
            setOnClickListener { dismiss() }
        }
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun show(anchor: View) {
        showAtLocation(anchor, Gravity.CENTER, 0, 0)
    }
}
