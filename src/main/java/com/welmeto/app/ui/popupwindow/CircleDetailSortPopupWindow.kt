/*
 * Presents three post sort rows and restyles the row whose type equals currentSortType in dark
 * bold text with a green trailing icon. A tap on any row reports that POST_SORT_TYPE to
 * selectListener and then dismisses the popup. A tap on the fl_root container dismisses without
 * reporting anything. All inflation and wiring happen in init, so the enum's type values must
 * match what callers pass as currentSortType.
 */
package com.welmeto.app.ui.popupwindow

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.pelvovel.universalib.origin.view.BasePopupWindow
import com.welmeto.app.R

class CircleDetailSortPopupWindow(context: Context, currentSortType: Int, selectListener: (POST_SORT_TYPE) -> Unit) : BasePopupWindow(context) {

    init {
        setUseDefaultMask(true)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.MATCH_PARENT
        contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_circle_detail_sort, null)

        // Highlight the currently selected sort option
        if (currentSortType == POST_SORT_TYPE.BY_PUBLISH_TIME.type) {
            // Each branch restyles only one TextView, and the other two keep their layout
            // defaults.
            contentView.findViewById<TextView>(R.id.tv_post_time).setTextColor(0xFF333333.toInt())
            contentView.findViewById<TextView>(R.id.tv_post_time).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_type_green, 0)
            // Passing a null typeface keeps the default family and applies only the bold style.
            contentView.findViewById<TextView>(R.id.tv_post_time).setTypeface(null, Typeface.BOLD)
        } else if (currentSortType == POST_SORT_TYPE.BY_REPLY_TIME.type) {
            contentView.findViewById<TextView>(R.id.tv_reply_time).setTextColor(0xFF333333.toInt())
            contentView.findViewById<TextView>(R.id.tv_reply_time).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_type_green, 0)
            contentView.findViewById<TextView>(R.id.tv_reply_time).setTypeface(null, Typeface.BOLD)
        } else {
            // Any type besides 1 and 2 lands here, so both 3 (BY_HOT) and an unmatched value such
            // as 0 highlight tv_hot.
            contentView.findViewById<TextView>(R.id.tv_hot).setTextColor(0xFF333333.toInt())
            contentView.findViewById<TextView>(R.id.tv_hot).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_type_green, 0)
            contentView.findViewById<TextView>(R.id.tv_hot).setTypeface(null, Typeface.BOLD)
        }

        contentView.findViewById<TextView>(R.id.tv_post_time).setOnClickListener {
            selectListener(POST_SORT_TYPE.BY_PUBLISH_TIME)
            dismiss()
        }

        contentView.findViewById<TextView>(R.id.tv_hot).setOnClickListener {
            selectListener(POST_SORT_TYPE.BY_HOT)
            dismiss()
        }

        contentView.findViewById<TextView>(R.id.tv_reply_time).setOnClickListener {
            selectListener(POST_SORT_TYPE.BY_REPLY_TIME)
            dismiss()
        }

        // The option rows consume their own taps, so this handler only fires for taps on fl_root
        // outside them, closing the popup with no selection.
        contentView.findViewById<FrameLayout>(R.id.fl_root).setOnClickListener { dismiss() }
    }

    /**
     * type is the value matched against currentSortType, so reordering the constants does not
     * change behaviour.
     */
    enum class POST_SORT_TYPE(val type: Int) {
        BY_PUBLISH_TIME(1),
        BY_REPLY_TIME(2),
        BY_HOT(3);
    }

}
