/*
 * Shows a bottom-up chooser between camera and gallery. Either button asks for storage and camera
 * permission and then dismisses at once. The permission result later calls the matching
 * onImagePickClickListener method, but only if access is granted. Cancel just dismisses, and with
 * no listener set, a grant does nothing.
 */
package com.welmeto.app.view.dialog

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.welmeto.app.R
import com.welmeto.app.utils.PermissionUtil

class PickPictureTypeDialog : BottomUpDialog() {

    var onImagePickClickListener: OnImagePickClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = true
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_pick_picture, null)
        val btnCamera = view.findViewById<TextView>(R.id.btn_camera)
        btnCamera.setOnClickListener {
            // checkPermission runs before dismiss, so activity!! is read before dismissal.
            checkPermission(0)
            dismiss()
        }
        val btnGallery = view.findViewById<TextView>(R.id.btn_gallery)
        btnGallery.setOnClickListener {
            checkPermission(1)
            dismiss()
        }
        val btnCancel = view.findViewById<TextView>(R.id.btn_cancel)
        btnCancel.setOnClickListener { dismiss() }
        builder.setView(view)
        return builder.show()
    }

    // type 0 takes a photo, type 1 picks from the gallery
    private fun checkPermission(type: Int) {
        // Both permissions are requested whatever the type, so choosing the gallery still asks for
        // the camera.
        PermissionUtil.requestPermission(activity!!, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                "权限使用说明", "我们需要授权存储权限来读取图片，授权相机权限来拍照，请在「系统设置」中允许「存储空间」与「相机」权限。",
                "我们需要访问你的存储设备来选择图片，授权相机权限来拍照，请在「系统设置」中允许「存储空间」与「相机」权限。") { granted ->
            if (granted) {
                // A denied request, or a type other than 0 or 1, calls nothing.
                when (type) {
                    0 -> onImagePickClickListener?.takePhoto()
                    1 -> onImagePickClickListener?.picImage()
                }
            }
        }
    }

    override fun getTagName(): String {
        return "pickPictureType"
    }

    interface OnImagePickClickListener {
        fun takePhoto()
        fun picImage()
    }


}
