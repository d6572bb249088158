/*
 * Shows a fixed-width, non-cancelable dialog with a QR code built from the "authUrl" argument, and
 * lets the user save the rendered card as a PNG. getNewInstance stores both strings in the
 * arguments bundle, and onCreateDialog inflates the layout and builds a ViewHolder whose init
 * binds the QR image, save button and close button. Saving first asks for storage permission; its
 * callback renders rl_share into a bitmap with screenShot and passes it to savePictures. That
 * method writes the file and registers it with MediaStore. Arguments must be set before the dialog
 * is created, because both the QR code and the file name read them with !!.
 */
package com.welmeto.app.view.dialog

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.pelvovel.universalib.utils.FileUtils
import com.welmeto.app.Const
import com.welmeto.app.R
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.utils.PermissionUtil
import com.welmeto.app.utils.QRUtils

/**
 * @describe：圈子认证二维码弹窗，可保存为图片
 *
 */
class CircleAuthHintDialog : BaseDialog() {
    override fun getTagName(): String {
        return "CircleAuthHintDialog"
    }

    override fun getViewWidth(): Int {
        // 270 dp converted to pixels for the current screen density; context!! requires the
        // fragment to be attached.
        return context!!.dip2px(270f)
    }

    /**
     * Inner so it can read the dialog's arguments, call dismiss and reach its context; all wiring
     * happens once in init for the inflated view.
     */
    inner class ViewHolder(item: View) : BaseRecyclerViewHolder(item) {
        init {
            item.findViewById<ImageView>(R.id.iv_qr).apply {
                setImageBitmap(
                    QRUtils.getInstance().createQRCodeWithColor(
                        arguments!!.getString("authUrl"),
                        0xFF000000.toInt(), 0, 0
                    )
                )
            }

            item.findViewById<TextView>(R.id.tv_circle_save).apply {
                setOnClickListener {
                    // The trailing lambda runs the capture and save; the button's context must be
                    // a BaseViewActivity or the cast throws.
                    PermissionUtil.requestPermission(
                        (this.context) as BaseViewActivity,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
                        , "存储权限使用说明", "当你在我们产品中使用发表帖子、提问、回答问题、评论、保存图片等功能时，需要获取有关你设备的存储权限。不授权该权限不影响App其他功能使用。"
                        , "我们需要访问你的存储设备来选择图片，请在「系统设置」中允许「存储空间」权限。"
                    ) {
                        // item is the dialog's root view; screenShot searches it for rl_share, so
                        // only that card ends up in the image.
                        screenShot(item) { savePictures(it) }
                    }
                }

            }

            item.findViewById<ImageView>(R.id.iv_close_image_holder).setOnClickListener {
                dismiss()
            }
        }

        /**
         * Draws the view's current size into a new bitmap and hands it to handle; an exception,
         * such as createBitmap rejecting a zero width or height, ends in an error toast instead.
         */
        fun screenShot(v: View, handle: ((bitmap: Bitmap) -> Unit)) {
            try {
                val view = v.findViewById<View>(R.id.rl_share)
                var bitmap: Bitmap
                // ARGB_8888 takes 4 bytes per pixel, so a 600×800 card needs about 1.9 MB.
                bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // Pixels the view does not paint stay transparent in the saved PNG.
                canvas.drawColor(Color.TRANSPARENT)
                view.draw(canvas)
                handle.invoke(bitmap)
            } catch (e: Exception) {
                System.gc()
                toast(this@CircleAuthHintDialog.context, "保存错误，请重新点击")
            }
        }

        /**
         * The name has the circle and the current millis, e.g. circleName "Run" at 123456 gives
         * "圈子_Run_123456.png", so repeated saves do not overwrite each other; path and name are
         * joined without a separator.
         */
        fun savePictures(viewBitmap: Bitmap) {
            var path = Const.FILE_SHARE_IMAGE
            var fileName = "圈子_${arguments!!.getString("circleName")}_${System.currentTimeMillis()}.png"
            FileUtils.saveBitmapFile(viewBitmap, path + fileName)
            (this@CircleAuthHintDialog.context as BaseViewActivity).showToastSuccess(getString(R.string.share_circle_save_success))
            // insertImage copies the saved file into the system image store with fileName as its
            // title and an empty description.
            MediaStore.Images.Media.insertImage(context?.contentResolver, path + fileName, fileName, "")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        // Back press and outside touches do not close it; only the close button's dismiss does.
        isCancelable = false
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_circle_auth_hint, null)
        // Constructing the holder binds the QR bitmap and click listeners before the view goes to
        // the builder.
        val viewHolder = ViewHolder(view)
        builder.setView(view)
        return builder.show()
    }

    companion object {
        /**
         * Callers create the dialog here so both strings are in arguments before onCreateDialog
         * reads them.
         */
        fun getNewInstance(circleName: String, authUrl: String) = CircleAuthHintDialog().apply {
            arguments = Bundle().apply {
                putString("authUrl", authUrl)
                putString("circleName", circleName)
            }
        }
    }
}
