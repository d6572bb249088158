/*
 * Builds a bottom dialog that lists operation labels supplied by the caller as rows the user can
 * tap. newInstance passes the labels through the arguments bundle and keeps the click callback in
 * the constructor. initContentView then inserts one row plus one divider for each label. A tap
 * passes that label to the callback and dismisses the dialog.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.welmeto.app.R
import java.util.ArrayList

class BottomOprationDialog(val oprationListener: (operation: String) -> Unit) :
    BottomUpDialog() {

    /**
     * With this no-arg form the callback is empty, so taps only dismiss.
     */
    constructor() : this({})

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = true
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.dialog_bottom_opration, null) as ViewGroup
        initContentView(contentView)
        builder.setView(contentView)
        return builder.show()
    }

    private fun initContentView(contentView: ViewGroup) {

        // Throws if newInstance did not put the list in the arguments.
        val oprationList = arguments!!.getStringArrayList("oprationList")!!
        oprationList.forEach { opration ->
            val oprationItem = buildOprationView(opration)
            // Each insert goes just ahead of the layout's last child, so rows keep list order
            // above it: with labels A and B the children end as A, divider, B, divider, then the
            // original last child.
            contentView.addView(oprationItem, contentView.childCount - 1)
            val dividerUp = View(context).apply {
                layoutParams =
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.dip2px(1f))
                setBackgroundColor(0xFFDEDEDE.toInt())
            }
            contentView.addView(dividerUp, contentView.childCount - 1)
            // The callback receives the row's own label text, so labels must be unique for the
            // caller to tell them apart.
            oprationItem.setOnClickListener {
                oprationListener.invoke(opration)
                dismiss()
            }

        }
        contentView.findViewById<TextView>(R.id.tv_close).setOnClickListener {
            dismiss()
        }

    }

    /**
     * Each row is 58dp high, converted with dip2px, with 18sp text centred in it.
     */
    private fun buildOprationView(opration: String): View {
        return TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.dip2px(58f)
            )
            gravity = Gravity.CENTER
            text = opration
            textSize = 18f
            setTextColor(0xFF2C2D31.toInt())
        }
    }

    override fun getTagName() = "BottomOprationDialog"

    companion object {
        fun newInstance(
            oprationList: ArrayList<String>,
            oprationListener: (operation: String) -> Unit
        ): BottomOprationDialog {
            return BottomOprationDialog(oprationListener).apply {
                val bundle = Bundle().apply {
                    putStringArrayList("oprationList", oprationList)
                }
                arguments = bundle
            }
        }
    }

}
