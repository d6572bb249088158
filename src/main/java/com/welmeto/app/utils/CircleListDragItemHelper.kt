/*
 * Drives drag-to-reorder for a RecyclerView as an ItemTouchHelper callback, keeping a main adapter
 * and an optional second adapter in the same order. onMove swaps the items in both data lists and
 * notifies both adapters, and clearView refreshes them and calls the finish listener when the drag
 * ends. While a drag is active, a main-thread loop scrolls the outer NestedScrollView whenever the
 * view recorded by onChildDraw nears its edges.
 */
package com.welmeto.app.utils

import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import java.util.Collections

/**
 * ## CircleListDragItem的辅助类（主要是用于拖动管理）
 */
class CircleListDragItemHelper(
    private val listAdapter: BaseRecyclerAdapter<*, *>,
    private val extraListAdapter: BaseRecyclerAdapter<*, *>? = null
) : ItemTouchHelper.Callback() {
    /**
     * The container the scroll loop scrolls. While it is null, the loop still reschedules itself
     * but never scrolls.
     */
    var scrollView: NestedScrollView? = null

    /**
     * Set and cleared by onChildDraw and read by the scroll loop to find the dragged item's
     * position in the window.
     */
    private var draggingView: View? = null

    var onDragFinishListener: (() -> Unit)? = null

    /**
     * Backs isLongPressDragEnabled, so setting it to false stops a long press from starting a
     * drag.
     */
    private var isDefaultDragActionEnabled: Boolean = true

    private val mHandler = Handler(Looper.getMainLooper())

    // Scrolls the outer scroll view while an item is dragged near its top or bottom edge
    private var mScrollRunnable: Runnable = object : Runnable { override fun run() {
        var mScrollStep = 0
        val location = IntArray(2)
        this@CircleListDragItemHelper.draggingView?.getLocationInWindow(location)
        val y = location[1]
        Log.d("TEST!!!!!!", "$y")
        // The window y is compared against the scroll view's height. For example, with a height of
        // 1920, y = 250 gives a step of -20, y = 1700 (above 1620) gives +20, and y = 900 gives no
        // scroll.
        if (y < 300) {
            mScrollStep = -20
        } else if (y > (scrollView?.height ?: 0) - 300) {
            mScrollStep = 20
        }
        if (mScrollStep != 0) {
            scrollView?.scrollBy(0, mScrollStep)
        }
        // Reposts itself about every 16 ms, roughly once per frame, until onSelectedChanged
        // removes it at idle.
        mHandler.postDelayed(this, 16)
    } }

    fun isDefaultDragActionEnabled(): Boolean {
        return isDefaultDragActionEnabled
    }

    fun setDefaultDragActionEnabled(defaultDragActionEnabled: Boolean) {
        isDefaultDragActionEnabled = defaultDragActionEnabled
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Grid layouts allow dragging in all four directions and other layouts only vertically.
        // The swipe flags are 0 in both cases.
        return if (recyclerView.layoutManager is GridLayoutManager) {
            val dragFlags = ItemTouchHelper.DOWN or ItemTouchHelper.UP or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            makeMovementFlags(dragFlags, 0)
        } else {
            val dragFlags = ItemTouchHelper.DOWN or ItemTouchHelper.UP
            makeMovementFlags(dragFlags, 0)
        }
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {

        return try {
            val fromPosition = viewHolder.adapterPosition
            // The last position never moves and is never a drop target. With itemCount 5, position
            // 4 stays fixed.
            if (fromPosition == listAdapter.itemCount - 1) {
                return false
            }
            val targetPosition = target.adapterPosition
            if (targetPosition == listAdapter.itemCount - 1) {
                return false
            }
            //item交换
            listAdapter.notifyItemMoved(fromPosition, targetPosition)
            // The extra adapter gets the same positions, so its list has to line up index for
            // index with the main list.
            extraListAdapter?.notifyItemMoved(fromPosition, targetPosition)
            //实际系统的list交换
            if (fromPosition < targetPosition) {
                // Adjacent swaps shift the item one slot at a time. Moving 1 to 3 swaps (1,2) and
                // then (2,3), so the items that were at 2 and 3 each move up one slot.
                for (i in fromPosition until targetPosition) {
                    Collections.swap(listAdapter.dataList, i, i + 1)
                    extraListAdapter?.dataList?.let { Collections.swap(it, i, i + 1) }
                }
            } else {
                for (i in fromPosition downTo (targetPosition + 1)) {
                    Collections.swap(listAdapter.dataList, i, i - 1)
                    extraListAdapter?.dataList?.let { Collections.swap(it, i, i - 1) }
                }
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        // The view is recorded only while the finger drives the drag. During the settle animation
        // it is null, so the loop stops scrolling.
        if (isCurrentlyActive) {
            draggingView = viewHolder.itemView
        } else {
            draggingView = null
        }
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // The scroll loop starts when a drag is selected and is removed when the state returns to
        // idle.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            mHandler.post(mScrollRunnable)
        } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            mHandler.removeCallbacks(mScrollRunnable)
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        try {
            // Once the drag has settled, both lists are rebound to match the new order before the
            // finish listener runs.
            listAdapter.refreshAllItem()
            extraListAdapter?.refreshAllItem()
            onDragFinishListener?.invoke()
        } catch (e: Exception) {
        }
    }

    override fun isLongPressDragEnabled(): Boolean {
        return isDefaultDragActionEnabled
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }
}
