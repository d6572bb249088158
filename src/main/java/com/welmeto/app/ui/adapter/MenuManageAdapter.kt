/*
 * Binds menu management rows whose drag handle and action button depend on the adapter-wide isOpen
 * mode and on each item's flags. Draggable rows forward their holder and the raw touch action to
 * onDragViewTouchListener. The action button reports the item to onActionClick, as delete when
 * open and as add when closed.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import com.pelvovel.repository.bean.MenuManageB
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R
import kotlinx.android.synthetic.main.item_menu_manage.view.*

class MenuManageAdapter constructor(
    context: Context, val isOpen: Boolean,
    val onActionClick: (MenuManageB.ItemB) -> Unit
) :

    BaseRecyclerAdapter<Any, MenuManageB.ItemB>(context) {
    override fun getItemLayoutRes(): Int {
        return R.layout.item_menu_manage
    }

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val data = getItem(position)
        holder.itemView.apply {
            tv_menu_name.text = data.plateName
            // A row is draggable only when the adapter is open and sortModifyFlag is 1. If no drag
            // listener is set, the handler returns false, so the touch is not consumed.
            if (isOpen && data.sortModifyFlag == 1) {
                tv_menu_drag.setImageResource(R.drawable.ic_circle_menu_move)
                tv_menu_drag.setOnTouchListener { _, event ->
                    if (onDragViewTouchListener != null) {
                        onDragViewTouchListener!!.invoke(holder, event.action)
                    } else false
                }
            } else {
                // The touch listener is cleared here, so a recycled view does not keep a handler
                // from an earlier draggable row.
                tv_menu_drag.setImageResource(R.drawable.ic_circle_menu_cant_move)
                tv_menu_drag.setOnTouchListener(null)
            }

            if (isOpen) {
                if (data.showModifyFlag == 1) {
                    iv_action.setImageResource(R.drawable.ic_menu_manage_delete)
                    iv_action.setOnClickListener {
                        onActionClick.invoke(data)
                    }
                } else {
                    // The empty listener replaces any click handler a recycled view had, so a row
                    // with showModifyFlag other than 1 cannot trigger onActionClick.
                    iv_action.setImageResource(R.drawable.ic_menu_manage_delete_gray)
                    iv_action.setOnClickListener {
                        //do nothing
                    }
                }
            } else {
                iv_action.setImageResource(R.drawable.ic_menu_manage_add)
                iv_action.setOnClickListener {
                    onActionClick.invoke(data)
                }
            }
        }
    }

    // Receives the touched row's holder and MotionEvent action; its return value becomes the touch
    // listener's result, telling whether the touch was consumed.
    var onDragViewTouchListener: ((holder: BaseRecyclerViewHolder, action: Int) -> Boolean)? = null

}
