/*
 * Shows a fixed-width image dialog that opens a link when the image is tapped. getNewInstance
 * stores the image URL and the target link in the arguments. The inner ViewHolder reads them back
 * and connects the image and close views. Analytics events are logged when the dialog is created
 * and on each image tap.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.umeng.analytics.MobclickAgent
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.welmeto.app.R
import com.welmeto.app.utils.AppLinkHelper

class ImageDialog : BaseDialog() {

    companion object {
        fun getNewInstance(imageUrl: String, targetUrl: String): ImageDialog {
            val imageDialog = ImageDialog()
            val bundle = Bundle()
            bundle.putString("imageUrl", imageUrl)
            bundle.putString("targetUrl", targetUrl)
            imageDialog.arguments = bundle
            return imageDialog
        }
    }

    /**
     * Sets the dialog width to 270dp, converted to pixels.
     */
    override fun getViewWidth(): Int {
        return context!!.dip2px(270f)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        MobclickAgent.onEvent(context, "dialog_ad_show_time")
        var builder = AlertDialog.Builder(activity)
        // The dialog cannot be cancelled, so the close icon is the only way out.
        isCancelable = false
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.dialog_image, null)
        // The holder is not stored anywhere; only its init block is needed, to bind the views in
        // contentView.
        ViewHolder(contentView)
        builder.setView(contentView)
        return builder.show()
    }

    override fun getTagName(): String {
        return "ImageDialog"
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {

        init {
            val imageUrl = arguments!!.getString("imageUrl")
            // targetUrl must be present or this throws, while a null imageUrl is still passed on
            // to the loader.
            val targetUrl = arguments!!.getString("targetUrl")!!

            itemView.findViewById<ImageView>(R.id.iv_image).loadUrlByRound(
                imageUrl,
                6
            )

            itemView.findViewById<ImageView>(R.id.iv_image).setOnClickListener {
                // Tapping the image sends the link to AppLinkHelper but leaves the dialog open.
                AppLinkHelper.getInstance().receiveAppLink(itemView.context, targetUrl)
                MobclickAgent.onEvent(itemView.context, "dialog_ad_click_time")
            }

            itemView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                dismiss()
            }
        }

    }

}
