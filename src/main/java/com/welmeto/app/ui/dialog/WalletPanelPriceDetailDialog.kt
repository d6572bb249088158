/*
 * Shows a cancelable 300dp-wide dialog with a title and one line per price entry. Both come from
 * the arguments that getNewInstance stores, and the close button dismisses it.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.welmeto.app.R

import java.util.HashMap

class WalletPanelPriceDetailDialog : BaseDialog() {
    
    override fun getViewWidth(): Int {
        // Converts 300dp to pixels for the current display density.
        return context!!.dip2px(300f)
    }

    companion object {
        /**
         * The map must be a java.util.HashMap so it can go into the Bundle as Serializable. Its
         * iteration order, and so the order of the lines, is not insertion order.
         */
        fun getNewInstance(title :String, priceDetailMap : HashMap<String,String>) : WalletPanelPriceDetailDialog{
            val dialog = WalletPanelPriceDetailDialog()

            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putSerializable("priceDetailMap", priceDetailMap)
            dialog.arguments = bundle

            return dialog
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)

        isCancelable = true

        val inflater = LayoutInflater.from(context)

        val dialogView = inflater.inflate(R.layout.dialog_single_btn, null) as FrameLayout

        initView(dialogView)

        builder.setView(dialogView)


        return builder.show()
    }


    private fun initView(contentView : FrameLayout?){
        val title = arguments?.getString("title")
        // The unchecked cast throws if the argument is absent, so the dialog has to come from
        // getNewInstance.
        val priceDetailMap = arguments?.getSerializable("priceDetailMap") as HashMap<String,String>

        val tvTitle = contentView?.findViewById<TextView>(R.id.tv_title)
        val tvContent = contentView?.findViewById<TextView>(R.id.tv_content)
        val btnClose = contentView?.findViewById<TextView>(R.id.btn_center)

        tvTitle?.text = title
        tvContent?.gravity=Gravity.LEFT

        btnClose?.setOnClickListener { dismiss() }

        // An empty map leaves the content text at whatever the layout defines.
        if(priceDetailMap.size != 0){
            val builder = StringBuilder()
            priceDetailMap.entries.forEach {
                builder.append("${it.key}: \uffe5${it.value}\n")
            }
            // Drops the trailing newline of the last entry, so {"Fee":"2"} gives "Fee: ￥2"; the
            // size check guarantees the builder is not empty here.
            builder.delete(builder.length-1, builder.length)


            tvContent?.text = builder.toString()

        }

    }


    override fun getTagName(): String = "WalletPanelPriceDetailDialog"

}
