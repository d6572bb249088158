/*
 * Builds a compact, shadowed, vertical menu of text items that opens beside an anchor view and
 * tints a separate highlight view while it is visible. Callers set anchorView, plus optionally
 * relativeX, relativeY and highlightView, fill the menu with setItemList, then call show. The show
 * call measures the menu and flips it left or upward when the touch point lies past the screen's
 * middle. Clicking an item runs the caller's callback and then dismisses, and dismissing restores
 * the highlight view's saved background color.
 */
package com.welmeto.app.ui.popupwindow

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.getScreenHeight
import com.pelvovel.universalib.ktx.getScreenWidth
import com.pelvovel.universalib.origin.view.BasePopupWindow
import com.welmeto.app.R

class OperationPopupWindow(context: Context) : BasePopupWindow(context) {

    /**
     * Default offsets for the no-argument show, relative to the anchor view's top-left corner.
     */
    var relativeX: Int = 0
    var relativeY: Int = 0
    var anchorView: View? = null
    private var originBackgroundColor: Int = 0
    /**
     * Only a ColorDrawable background is saved. For any other background the earlier saved color
     * stays (0 at first), and dismiss applies it.
     */
    var highlightView: View? = null
        set(value) {
            val background = value?.background
            if (background is ColorDrawable) {
                originBackgroundColor = background.color
            }
            field = value
        }

    init {
        setUseDefaultMask(false)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        val container = LinearLayout(context)
        container.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        container.orientation = LinearLayout.VERTICAL
        container.background = context.resources.getDrawable(R.drawable.ic_popupwindow_shadow)
        contentView = container
    }

    /**
     * Each call appends to the rows already in the container, so calling it twice repeats the
     * items. Each click runs the callback before dismiss.
     */
    fun setItemList(itemList: ArrayList<String>, onItemClickListener: (item: String) -> Unit) {
        itemList.forEach { item ->
            val itemView = createItemView(item)
            (contentView as ViewGroup).addView(itemView)
            itemView.setOnClickListener {
                onItemClickListener(item)
                dismiss()
            }
        }
    }

    private fun createItemView(item: String) = TextView(context).apply {
        layoutParams = ViewGroup.LayoutParams(dip2px(context, 100f), ViewGroup.LayoutParams.WRAP_CONTENT)
        text = item
        textSize = 16f
        setTextColor(0xFF333333.toInt())
        setPadding(dip2px(context, 10f), dip2px(context, 10f), dip2px(context, 10f), dip2px(context, 10f))
    }

    fun show() {
        show(relativeX, relativeY)
    }

    /**
     * Does nothing if no anchor is set. The popup is measured unconstrained so its size is known
     * before placement.
     */
    fun show(x: Int, y: Int) {
        anchorView ?: return
        val screenWidth = getScreenWidth(context)
        val screenHeight = getScreenHeight(context)
        val location = intArrayOf(0, 0)
        anchorView!!.getLocationOnScreen(location)
        val anchorX = x + location[0]
        val anchorY = y + location[1]
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val itemHeight = contentView.measuredHeight
        val itemWidth = contentView.measuredWidth
        // Subtracting the anchor's height moves the base position from the anchor's bottom edge to
        // its top edge, then y is added.
        var offsetY = -anchorView!!.height + y
        var offsetX = x
        // If the point is right of center, the popup opens leftward. For example, with a screen
        // width of 1080, an anchorX of 700 and a popup width of 300, offsetX becomes x - 300.
        offsetX = if (anchorX > screenWidth / 2) offsetX - itemWidth else offsetX
        // In the lower half of the screen the popup sits above the point with a 10dp gap.
        // Otherwise it sits 10dp below the point.
        offsetY = if (anchorY > screenHeight / 2) offsetY - itemHeight - dip2px(context, 10f) else offsetY + dip2px(context, 10f)
        highlightView?.setBackgroundColor(0xFFCCDBE0.toInt())
        showAsDropDown(anchorView!!, offsetX, offsetY)
    }

    override fun dismiss() {
        highlightView?.setBackgroundColor(originBackgroundColor)
        super.dismiss()
    }

}
