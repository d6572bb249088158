/*
 * Shows a 270dp-wide dialog that lists the plates passed in its arguments and reports which one
 * the user taps. newInstance stores the list under "plates". onCreateDialog inflates the layout,
 * and setPlateData adds one divider and one clickable row per plate. onStart then resizes the
 * window. A tap sends that plate's plateId to onSelectListener and closes the dialog.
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
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.welmeto.app.R

class PlateSelectDialog : BaseDialog() {

    /**
     * Receives the plateId of the tapped row. When it is null, a tap only dismisses the dialog.
     */
    var onSelectListener: ((Int) -> Unit)? = null

    /**
     * The window is resized here because it only exists after the dialog is created. Its width is
     * fixed at 270dp, converted to pixels by dip2px, and its height is left as the window sets it.
     */
    override fun onStart() {
        super.onStart()

        if (dialog != null) {
            val window = dialog!!.window!!
            val params = window.attributes
            params.width = context!!.dip2px(270f)
            window.attributes = params
        }
    }

    /**
     * setPlateData runs before setView, so every row is already in ll_root when builder.show()
     * creates and displays the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = true
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_plate_select, null)

        setPlateData(contentView)

        builder.setView(contentView)
        return builder.show()
    }

    private fun setPlateData(contentView: View) {
        // Reads back the list under the same "plates" key that newInstance writes.
        val datas = arguments?.getSerializable("plates") as ArrayList<PlateB>

        // Plates are added in list order, each as a 1dp divider followed by its row, so a divider
        // also sits above the first row. An empty list adds nothing.
        datas.forEach {
            contentView.findViewById<LinearLayout>(R.id.ll_root).apply {
                View(this@PlateSelectDialog.context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        context.dip2px(1f)
                    )

                    setBackgroundColor(0xFFDEDEDE.toInt())
                }.also {
                    addView(it)
                }
            }

            contentView.findViewById<LinearLayout>(R.id.ll_root).apply {
                TextView(this@PlateSelectDialog.context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )

                    gravity = Gravity.CENTER

                    val padding = context.dip2px(10f)
                    setPadding(0, padding, 0, context.dip2px(10f))

                    setTextColor(0xFF007AFF.toInt())
                    textSize = 17f
                    text = it.plateName

                    // The click parameter is named _, so `it` here still refers to the plate from
                    // forEach, and the row reports its own plateId.
                    setOnClickListener { _ ->
                        onSelectListener?.invoke(it.plateId)
                        dismiss()
                    }
                }.also {
                    addView(it)
                }
            }
        }
    }

    override fun getTagName(): String = "PlateSelectDialog"

    companion object {
        /**
         * The list travels as a Serializable in the arguments Bundle under the key setPlateData
         * reads.
         */
        fun newInstance(datas: ArrayList<PlateB>): PlateSelectDialog {
            val dialog = PlateSelectDialog()
            val bundle = Bundle()
            bundle.putSerializable("plates", datas)
            dialog.arguments = bundle
            return dialog
        }
    }
}
