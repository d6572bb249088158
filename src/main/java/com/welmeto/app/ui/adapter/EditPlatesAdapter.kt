/*
 * Renders editable plate rows and hands each row's edit, delete and drag-handle events to lambdas
 * set by the caller, leaving the renaming, removal and reordering to whoever assigns them.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pelvovel.repository.bean.circle.PlateSettingB
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R

class EditPlatesAdapter(context: Context) : BaseRecyclerAdapter<Any, PlateSettingB>(context) {
    /**
     * These callbacks are optional; when one is null, the matching tap does nothing.
     */
    var onEditNameBtnClickListener: ((plate: PlateSettingB, position: Int) -> Unit)? = null
    var onDeleteBtnClickListener: ((plate: PlateSettingB, position: Int) -> Unit)? = null
    /**
     * Receives the holder and the raw MotionEvent action from the drag handle; its Boolean is
     * returned from onTouch, so returning true consumes the gesture.
     */
    var onDragViewTouchListener: ((holder: BaseRecyclerViewHolder, action: Int) -> Boolean)? = null

    override fun getItemLayoutRes(): Int {
        return R.layout.list_edit_plates
    }

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        getItem(position).apply item@{
            holder.itemView.apply {
                findViewById<TextView>(R.id.tv_title).text = name
                findViewById<ImageView>(R.id.iv_edit).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(view: View) {
                        // this@item is the PlateSettingB bound to this row, and position is the
                        // value captured when the row was bound.
                        onEditNameBtnClickListener?.invoke(this@item, position)
                    }
                })
                findViewById<ImageView>(R.id.iv_delete).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(view: View) {
                        onDeleteBtnClickListener?.invoke(this@item, position)
                    }
                })
                findViewById<ImageView>(R.id.iv_change_sort).setOnTouchListener(object :
                    View.OnTouchListener {
                    override fun onTouch(view: View, event: MotionEvent): Boolean {
                        // When no drag callback is set, false is returned, so the touch is not
                        // consumed.
                        return onDragViewTouchListener?.invoke(holder, event.action) ?: false
                    }
                })
            }
        }
    }

}
