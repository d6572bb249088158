/*
 * Adds a load-more footer to BaseRecyclerAdapter whose look follows mState. Assigning mState
 * re-binds the footer row, and footerViewChange then shows a loading, end or error message or
 * hides the row.
 */
package com.welmeto.app.origin.list

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R

abstract class BaseRecyclerWithFooterAdapter<H, E>(mContext: Context) :
    BaseRecyclerAdapter<H, E>(mContext) {

    var mState = State.Idle
        set(value) {
            field = value
            // Refreshes only the row at itemCount - footViewSize, the first footer slot; for
            // example, itemCount 21 and footViewSize 1 give position 20.
            notifyItemChanged(itemCount - footViewSize)
        }

    override fun footerViewChange(holder: BaseRecyclerViewHolder) {
        val itemView = holder.itemView
        // Loading shows the spinner; TheEnd and ERROR show text without it; Idle and Hide fall to
        // else and hide the whole footer.
        when (mState) {
            State.Loading -> {
                itemView.visibility = View.VISIBLE
                (itemView.findViewById(R.id.tv_tip) as TextView).setText(R.string.base_loading)
                (itemView.findViewById(R.id.progressBar) as ProgressBar).visibility = View.VISIBLE
            }
            State.TheEnd -> {
                itemView.visibility = View.VISIBLE
                (itemView.findViewById(R.id.tv_tip) as TextView).setText(R.string.base_no_more)
                (itemView.findViewById(R.id.progressBar) as ProgressBar).visibility = View.GONE
            }
            State.ERROR -> {
                itemView.visibility = View.VISIBLE
                (itemView.findViewById(R.id.tv_tip) as TextView).setText(R.string.base_no_error)
                (itemView.findViewById(R.id.progressBar) as ProgressBar).visibility = View.GONE
            }
            else -> itemView.visibility = View.GONE
        }
    }

    /**
     * This layout must contain the tv_tip TextView and the progressBar ProgressBar looked up
     * above, or those casts fail.
     */
    override fun getFooterLayoutRes(): Int {
        return R.layout.content_list_loading_footer
    }

    /**
     * 上拉加载更多状态-默认为0
     */
    enum class State {
        Idle,       //空闲
        Loading,    //正在加载
        TheEnd,     //结束，不再加载
        Hide,       //隐藏
        ERROR       //错误
    }
}
