/*
 * Shows an update prompt with a version line and a change description, and gates confirmation
 * behind two permission steps. Tapping confirm first requests the storage permissions through
 * RxPermissions; only if they are granted does requestInstallPermission check, on API 26 and
 * above, whether this app may install packages. When both checks pass, onConfirmListener runs and
 * the dialog closes; otherwise the dialog stays open. The close icon runs onCancelListener and
 * then dismisses. The text fields and listeners are read when the views are built, so they must be
 * set before the dialog is created.
 */
package com.welmeto.app.view.dialog

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.BaseActivity
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.welmeto.app.R

class UpdateHintDialog: BaseDialog() {
    var versionText = ""
    var updateText = ""
    /**
     * Both callbacks are optional: with a listener unset, the safe call does nothing, but the
     * dismiss that follows it still runs.
     */
    var onConfirmListener: (() -> Unit)? = null
    var onCancelListener: (() -> Unit)? = null
    override fun getViewWidth(): Int {
        return context!!.dip2px(300f)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context!!)
        isCancelable = true
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_update_hint,null)
        ViewHolder(view)
        builder.setView(view)
        return builder.show()
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
        init {
            // Confirm does not dismiss the dialog directly; it closes only if the permission chain
            // succeeds.
            itemView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                requestStoragePermission()
            }
            itemView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                onCancelListener?.invoke()
                dismiss()
            }
            itemView.findViewById<TextView>(R.id.tv_version).text = versionText
            itemView.findViewById<TextView>(R.id.tv_content).text = updateText
        }
    }

    private fun requestStoragePermission() {
        // The cast requires the host context to be a BaseActivity; any other context throws
        // ClassCastException.
        val rxPermissions = RxPermissions(context as BaseActivity)
        rxPermissions
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe {
                // The single emitted value is true only when both permissions are granted; on a
                // denial nothing happens and the dialog stays open.
                if(it) {
                    requestInstallPermission()
                }
            }
    }

    private fun requestInstallPermission() {
        // From Android O on, installing an APK needs the "unknown sources" permission for this app
        if(Build.VERSION.SDK_INT >= 26) {
            if(context!!.packageManager.canRequestPackageInstalls()) {
                onConfirmListener?.invoke()
                dismiss()
            }else {
                // This opens the per-app install settings screen for this package without
                // dismissing the dialog, so the user has to tap confirm again after granting the
                // permission.
                context!!.startActivity(
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:${context!!.packageName}"))
                )
            }
        }else {
            // Below API 26 there is no per-app install check, so storage permission alone is
            // enough to confirm.
            onConfirmListener?.invoke()
            dismiss()
        }
    }

    override fun getTagName(): String {
        return "updateHint"
    }
}
