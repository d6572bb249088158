/*
 * Lets the user drag rows of a BaseRecyclerAdapter list into a new order while keeping its
 * dataList in step with the screen. ItemTouchHelper calls getMovementFlags to choose the allowed
 * directions, onMove for each step of a drag, and clearView when the drag ends. clearView
 * refreshes every item and then fires onDragFinishListener.
 */
package com.welmeto.app.utils

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.welmeto.app.R
import java.util.Collections

/**
 * 使用ItemTouchHelper处理拖拽功能Helper类
 */
open class DragItemHelper(postListAdapter: BaseRecyclerAdapter<*, *>) :
    ItemTouchHelper.Callback() {

    var onDragFinishListener: (() -> Unit)? = null

    private var listAdapter = postListAdapter
    var isDefaultDragActionEnabled = true

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        // Grids allow all four drag directions and other layouts only vertical ones; the swipe
        // flags are 0 in both cases, so no swipe happens even though isItemViewSwipeEnabled
        // returns true.
        return if (recyclerView.layoutManager is GridLayoutManager) {
            makeMovementFlags(
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                    0
            )
        } else {
            makeMovementFlags(
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN,
                    0
            )
        }
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        try {
            // Adapter positions count header rows, so headCount is subtracted to index dataList,
            // and adjacent swaps then carry the item across.
            val headCount = listAdapter.headViewSize
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition

            listAdapter.notifyItemMoved(fromPosition, toPosition)

            // Example with one header: moving from 2 to 5 swaps indices 1–2, 2–3 and 3–4, so the
            // item ends at index 4; moving from 5 to 2 swaps 4–3, 3–2 and 2–1, so it ends at 1.
            if (fromPosition < toPosition) {
                for (i in fromPosition - headCount until toPosition - headCount) {
                    Collections.swap(listAdapter.dataList, i, i + 1)
                }
            } else {
                val startIndex = fromPosition - headCount
                val endIndex = toPosition - headCount + 1
                for (i in startIndex downTo endIndex) {
                    Collections.swap(listAdapter.dataList, i, i - 1)
                }
            }
        } catch (e: Exception) {
            // Returning false tells ItemTouchHelper that the move did not take place.
            return false
        }
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

    }

    override fun isLongPressDragEnabled(): Boolean {
        return isDefaultDragActionEnabled
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return true
    }

    override fun clearView(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ) {
        super.clearView(recyclerView, viewHolder)
        viewHolder.itemView.setBackgroundResource(R.drawable.base_bg_white_6rad)
        try {
            listAdapter.refreshAllItem()
            if (onDragFinishListener != null) {
                onDragFinishListener?.invoke()
            }
        } catch (e: Exception) {
        }
    }
}
