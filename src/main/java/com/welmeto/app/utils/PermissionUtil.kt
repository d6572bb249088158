/*
 * Requests permissions with an explanation. If any listed permission is missing, an explanation
 * dialog stays up while the system prompt runs. The callback then learns whether all the
 * permissions were granted, in some cases only after a follow-up notice is dismissed.
 */
package com.welmeto.app.utils

import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.welmeto.app.ui.dialog.PermissionDescDialog
import com.welmeto.app.view.dialog.SingleBtnDialog

object PermissionUtil {
    fun requestPermission(
        context: FragmentActivity,
        permission: Array<String>,
        beforeTitle: String,
        beforeContent: String,
        afterContent: String? = null,
        callBack: (Boolean) -> Unit
    ) {
        // A single permission that is not granted is enough to go through the whole request flow.
        var hasPermission = true
        for (p in permission) {
            if (ActivityCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false
            }
        }

        if (!hasPermission) {
            // Shown before the request and dismissed in every result branch.
            val dlg = PermissionDescDialog.newInstance(beforeTitle, beforeContent)
            dlg.show(context)
            // RxPermissions emits one combined result, which is true only when every requested
            // permission is granted.
            RxPermissions(context)
                .request(*permission)
                .subscribe {
                    if (!it) {
                        //无权限的情况
                        afterContent?.let {
                            val tipDlg = SingleBtnDialog()
                            tipDlg.transmit("提示", afterContent)
                            tipDlg.setButtonClick("我知道了")
                            tipDlg.setOnDialogListener(object : BaseDialog.OnDialogListener {
                                override fun onDismiss() {
                                    super.onDismiss()
                                    dlg.dismiss()
                                    callBack.invoke(false)
                                }
                            })
                            tipDlg.show(context)
                        } ?: run {
                            dlg.dismiss()
                            callBack.invoke(false)
                        }
                    } else {
                        //拥有权限
                        dlg.dismiss()
                        callBack.invoke(true)
                    }
                }
        } else {
            // When all permissions are already granted, no dialog is shown and the callback gets
            // true at once.
            callBack.invoke(true)
        }
    }
}
