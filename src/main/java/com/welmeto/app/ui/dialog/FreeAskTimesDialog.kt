/*
 * Shows a wheel picker for a free-ask times limit and passes the chosen entry back through
 * onSelectListener. The entries are one unlimited option with value 0, followed by counts from 30
 * down to 1. The wheel starts on the entry equal to item. Confirm sends the selected pair and then
 * dismisses.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.pelvovel.universalib.origin.mvp.BaseView
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.welmeto.app.R
import com.wx.wheelview.adapter.ArrayWheelAdapter
import com.wx.wheelview.widget.WheelView

class FreeAskTimesDialog(val item: Pair<Int, String>) : BottomUpDialog() {

    /**
     * The no-argument constructor starts the wheel on the unlimited entry.
     */
    constructor() : this(0 to "无限制")

    /**
     * Holds 31 entries. Index 0 has value 0, and any later index p has value 31 minus p, so index
     * 1 is 30 times and index 30 is once.
     */
    private val timesList = arrayListOf<Pair<Int, String>>().apply {
        add(0 to "无限制")
        for (index in 30 downTo 1) {
            add(index to "$index 次")
        }
    }

    var onSelectListener: ((Pair<Int, String>) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var builder = AlertDialog.Builder(activity)
        isCancelable = true
        val contentView: View? =
            LayoutInflater.from(context).inflate(R.layout.dialog_free_ask_times, null)
        initContentView(contentView)
        builder.setView(contentView)
        return builder.show()
    }

    private fun initContentView(contentView: View?) {
        val wheelView = contentView!!.findViewById<WheelView>(R.id.view_wheel)
        val labels = timesList.map { it.second }
        wheelView.setWheelAdapter(ArrayWheelAdapter(context))
        wheelView.setSkin(WheelView.Skin.Holo)
        val wheelViewStyle = WheelView.WheelViewStyle()
        // toInt is needed because this ARGB literal is too large for Kotlin's Int and so has type
        // Long.
        wheelViewStyle.holoBorderColor = 0xFFDEDEDE.toInt()
        wheelView.setStyle(wheelViewStyle)
        // The wheel shows five rows at once.
        wheelView.setWheelSize(5)
        wheelView.setWheelData(labels)
        // indexOf compares both the number and the label, so it gives -1 if item matches no entry.
        wheelView.setSelection(timesList.indexOf(item))

        contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }

        contentView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // The wheel positions follow timesList order because the labels were mapped from it,
            // so the current position indexes the matching pair.
            onSelectListener?.invoke(timesList[wheelView.currentPosition])
            dismiss()
        }
    }

    /**
     * Waits 300 ms and then calls the inherited show with the view's context. Handler() uses the
     * looper of the calling thread.
     */
    fun show(mView: BaseView) {
        Handler().postDelayed({
            show(mView.context)
        }, 300)
    }


    override fun getTagName(): String {
        return "FreeAskTimesDialog"
    }
}
