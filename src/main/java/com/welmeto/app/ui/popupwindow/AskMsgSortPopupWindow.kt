/*
 * Builds a message sort popup that, at construction, marks the row matching currentSortType in the
 * highlight colour with a trailing tag icon. It then wires tap handlers that pass the chosen
 * POST_SORT_TYPE and its display label to selectListener and dismiss the window. All setup happens
 * in init, so the caller only needs to construct the window and show it.
 */
package com.welmeto.app.ui.popupwindow

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.pelvovel.universalib.origin.view.BasePopupWindow
import com.welmeto.app.R

class AskMsgSortPopupWindow(context: Context, currentSortType: Int, selectListener: (POST_SORT_TYPE, String) -> Unit) : BasePopupWindow(context) {

    /**
     * currentSortType is compared against type, not against ordinal, which is why MSG_ALL carries
     * -1.
     */
    enum class POST_SORT_TYPE(val type: Int) {
        MSG_ALL(-1),
        MSG_ANSWER(1),
        MSG_EXPIRED(0);
    }

    init {
        setUseDefaultMask(true)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.MATCH_PARENT
        contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_ask_msg_sort, null)

        // Highlight the currently selected sort option
        if (currentSortType == POST_SORT_TYPE.MSG_ALL.type) {
            contentView.findViewById<TextView>(R.id.tv_post_time).setTextColor(0xFFFA3232.toInt())
            contentView.findViewById<TextView>(R.id.tv_post_time).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_tag, 0)
        } else if (currentSortType == POST_SORT_TYPE.MSG_ANSWER.type) {
            contentView.findViewById<TextView>(R.id.tv_reply_time).setTextColor(0xFFFA3232.toInt())
            contentView.findViewById<TextView>(R.id.tv_reply_time).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_tag, 0)
        } else {
            // Any value other than -1 or 1, such as 0 or an unknown 5, falls through here and
            // highlights tv_hot.
            contentView.findViewById<TextView>(R.id.tv_hot).setTextColor(0xFFFA3232.toInt())
            contentView.findViewById<TextView>(R.id.tv_hot).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_tag, 0)
        }

        // selectListener runs before dismiss, so the caller's handler executes while the popup is
        // still showing.
        contentView.findViewById<TextView>(R.id.tv_post_time).setOnClickListener { selectListener(POST_SORT_TYPE.MSG_ALL, "全部"); dismiss() }
        contentView.findViewById<TextView>(R.id.tv_reply_time).setOnClickListener { selectListener(POST_SORT_TYPE.MSG_ANSWER, "已回答"); dismiss() }
    }

}
