/*
 * Lets the user pick a comment ordering that is stored rather than returned. At construction the
 * popup reads the saved sort type from the local misc repository and highlights the matching row.
 * A tap saves the new type to that repository, calls the argument-less selectListener, then
 * dismisses. Callers therefore learn the choice by reading the repository inside the callback,
 * which only works because the save precedes the call.
 */
package com.welmeto.app.ui.popupwindow

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.origin.view.BasePopupWindow
import com.welmeto.app.R

class CommentListSortPopupWindow(context: Context, val selectListener: () -> Unit) : BasePopupWindow(context) {

    /**
     * type is the integer written to and read back from the repository, so changing a value would
     * misread sort types saved earlier.
     */
    enum class COMMENT_SORT_TYPE(val type: Int) {
        BY_TIME(1),
        BY_GOOD(2),
        BY_TIME_REVERSE(3),
        BY_MASTER_REPLY(4);
    }

    init {
        setUseDefaultMask(true)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.MATCH_PARENT
        contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_comment_list_sort, null)

        // Highlight the stored sort option
        val commentSortType = RepositoryFactory.local().localMiscRepository().getCommentSortType()
        // BY_TIME has no explicit test: 1 and any unmatched stored value, such as 0, fall to the
        // last branch and highlight tv_time.
        if (commentSortType == COMMENT_SORT_TYPE.BY_GOOD.type) {
            contentView.findViewById<TextView>(R.id.tv_good).setTextColor(0xFFFA3232.toInt())
            contentView.findViewById<TextView>(R.id.tv_good).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_tag, 0)
        } else if (commentSortType == COMMENT_SORT_TYPE.BY_TIME_REVERSE.type) {
            contentView.findViewById<TextView>(R.id.tv_time_reverse).setTextColor(0xFFFA3232.toInt())
            contentView.findViewById<TextView>(R.id.tv_time_reverse).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_tag, 0)
        } else if (commentSortType == COMMENT_SORT_TYPE.BY_MASTER_REPLY.type) {
            contentView.findViewById<TextView>(R.id.tv_master_reply).setTextColor(0xFFFA3232.toInt())
            contentView.findViewById<TextView>(R.id.tv_master_reply).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_tag, 0)
        } else {
            contentView.findViewById<TextView>(R.id.tv_time).setTextColor(0xFFFA3232.toInt())
            contentView.findViewById<TextView>(R.id.tv_time).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sort_tag, 0)
        }

        // All four rows go through sortTypeSelect, so saving, notifying and dismissing behave
        // identically for every option.
        contentView.findViewById<TextView>(R.id.tv_time).setOnClickListener { sortTypeSelect(COMMENT_SORT_TYPE.BY_TIME) }
        contentView.findViewById<TextView>(R.id.tv_good).setOnClickListener { sortTypeSelect(COMMENT_SORT_TYPE.BY_GOOD) }
        contentView.findViewById<TextView>(R.id.tv_time_reverse).setOnClickListener { sortTypeSelect(COMMENT_SORT_TYPE.BY_TIME_REVERSE) }
        contentView.findViewById<TextView>(R.id.tv_master_reply).setOnClickListener { sortTypeSelect(COMMENT_SORT_TYPE.BY_MASTER_REPLY) }
    }

    /**
     * Saving first lets a listener that reloads comments read the new type, and dismiss comes
     * last. Picking the already highlighted row still saves and notifies.
     */
    fun sortTypeSelect(sortType: COMMENT_SORT_TYPE) {
        RepositoryFactory.local().localMiscRepository().saveCommentSortType(sortType.type)
        selectListener()
        dismiss()
    }

}
