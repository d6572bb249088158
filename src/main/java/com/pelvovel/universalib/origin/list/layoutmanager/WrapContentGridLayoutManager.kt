/*
 * A grid layout manager whose layout pass drops an IndexOutOfBoundsException instead of crashing.
 */
package com.pelvovel.universalib.origin.list.layoutmanager

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * GridLayoutManager that survives RecyclerView's "Inconsistency detected" error (see
 * [WrapContentLinearLayoutManger]).
 */
class WrapContentGridLayoutManager(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount) {

    /**
     * Only IndexOutOfBoundsException is caught; that layout pass then ends early, and any other
     * exception still propagates.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
        }
    }
}
