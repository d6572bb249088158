/*
 * Shows a bottom sheet with the plates of a circle as a four-column grid of text tabs, with the
 * tab at `currentIndex` highlighted in the circle's background color. Tapping a tab dismisses the
 * sheet and passes that plate and its position to `onPlateSelect`. When the user's role in the
 * circle passes `ROLE.isAdmin`, a manage entry is shown that opens the menu-management screen for
 * the circle's `gid`. The inner adapter reads the outer dialog's constructor values directly.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvovel.library.utils.GridSpacingItemDecoration
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.welmeto.app.R
import com.welmeto.app.type.ROLE
import com.welmeto.app.utils.UIHelper

class PlateMenuDialog(val circleInfo: CircleInfoB, val plates: List<PlateB>, val currentIndex: Int, val onPlateSelect: (PlateB, Int) -> Unit) : BottomUpDialog() {
    /**
     * No-argument constructor with empty defaults. A dialog built this way shows an empty grid, no
     * manage entry, and a select callback that does nothing.
     */
    constructor() : this(CircleInfoB(), listOf(), 0, { _, _ -> })

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = true
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_plate_menu, null) as ViewGroup
        initContentView(contentView)
        builder.setView(contentView)
        val dialog = builder.show()

        return dialog
    }

    override fun getTagName(): String {
        return "PlateMenuDialog"
    }

    private fun initContentView(contentView: ViewGroup) {
        // `context!!` throws if this runs while the dialog is not attached.
        val plateAdapter = PlateAdapter(context!!)
        plateAdapter.setDataToAdapter(plates)
        contentView.findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = GridLayoutManager(context, 4)
        contentView.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = plateAdapter
        // The decoration's column count of 4 matches the `GridLayoutManager` span count; the two
        // values need to stay equal for the 13dp spacing to line up.
        contentView.findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(GridSpacingItemDecoration(4, context!!.dip2px(13F), false))
        // The manage entry is made visible only here. For other roles it keeps whatever visibility
        // the layout gives it.
        if (ROLE.isAdmin(circleInfo.userRole)) {
            contentView.findViewById<TextView>(R.id.tv_menu_manage).visible()
            contentView.findViewById<TextView>(R.id.tv_menu_manage).setOnClickListener {
                UIHelper.gotoMenuManageActivity(context!!, circleInfo.gid)
                dismiss()
            }
        }
    }

    /**
     * An inner class, so it can use `circleInfo`, `currentIndex`, `onPlateSelect` and `dismiss`
     * from the dialog.
     */
    inner class PlateAdapter(context: Context) : BaseRecyclerAdapter<Any, PlateB>(context) {
        /**
         * Styles each tab with new drawables: a rounded 6dp background and a text color, both
         * chosen by the view's selected state. The selected state itself is set in
         * `itemViewChange`.
         */
        override fun onBindViewHolder(holder: BaseRecyclerViewHolder, position: Int) {
            val tab = holder.itemView as TextView
            val disableBackground = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(0xFFF4F6F7.toInt())
                cornerRadius = tab.context.dip2px(6F).toFloat()
            }

            val selectedBackground = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(0xFFFA3232.toInt())
                // `bgColor` is parsed as a base-16 number and cut down to an `Int`, replacing the
                // color set on the line above. For example, "FFFA3232" gives the opaque ARGB value
                // 0xFFFA3232.
                setColor(circleInfo.bgColor.toLong(16).toInt())
                cornerRadius = tab.context.dip2px(6F).toFloat()
            }

            val backgroundSelector = StateListDrawable()
            // `StateListDrawable` uses the first state set that matches, so the empty set must be
            // added last as the fallback. If it came first, it would match every state and hide
            // the selected background.
            backgroundSelector.addState(intArrayOf(android.R.attr.state_selected), selectedBackground)
            backgroundSelector.addState(intArrayOf(), disableBackground)

            tab.background = backgroundSelector

            // Selected tabs get white text; tabs without the selected state get the grey
            // 0xFF999999.
            val textColorStateList = ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf(-android.R.attr.state_selected)
                ),
                intArrayOf(
                    0xFFFFFFFF.toInt(),
                    0xFF999999.toInt()
                )
            )
            tab.setTextColor(textColorStateList)
        }

        override fun getItemLayoutRes(): Int = R.layout.item_plate_menu
        override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
            val b: PlateB = dataList[position] as PlateB
            val textView = holder.itemView
            (textView as TextView).let {
                // Setting `isSelected` drives both the background selector and the text color list
                // built in `onBindViewHolder`.
                it.isSelected = (position == currentIndex)
                it.text = b.plateName
                it.setOnClickListener {
                    // The sheet is dismissed before the callback runs, so the callback runs after
                    // the dismiss request.
                    dismiss()
                    onPlateSelect.invoke(b, position)
                }
            }
        }
    }
}
