/*
 * Shows a bottom sheet for choosing a public or a private ask in the group `gid`. Tapping either
 * choice fetches that group's `CircleInfoB` from the remote circle repository. On success it opens
 * the publish screen with that info, `uid` and the matching privacy flag, then dismisses. Cancel
 * only dismisses.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.utils.UIHelper

class OtherAskTypeChooseDialog(val gid: Int, val uid: Int) : BottomUpDialog() {

    var circleInfo: CircleInfoB? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = true
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_other_ask_type_choose, null) as ViewGroup
        initContentView(contentView)
        builder.setView(contentView)
        val dialog = builder.show()

        return dialog
    }

    override fun getTagName(): String {
        return "PublishTypeChooseDialog"
    }

    private fun initContentView(contentView: ViewGroup) {
        contentView.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.tv_public_ask).setOnClickListener {
            getCircleInfo(false)
        }

        contentView.findViewById<TextView>(R.id.tv_privacy_ask).setOnClickListener {
            getCircleInfo(true)
        }
    }

    /**
     * `isPrivacy` is passed through unchanged as `isPrivacyAsk`, and each tap starts a new
     * request. The observer is built with a hard cast, so the dialog's context must be a
     * `BaseViewActivity` when a choice is tapped; otherwise the cast throws.
     */
    fun getCircleInfo(isPrivacy :Boolean) {
        RepositoryFactory.remote().circle().getCircleInfo(gid)
            .subscribe(object : OnRequestObserver<CircleInfoB>(context as BaseViewActivity) {
                override fun onSucceed(result: CircleInfoB?): Boolean {
                    // Reads `context` again when the response arrives, so if the dialog has been
                    // detached by then, nothing is opened and the dialog is not dismissed.
                    val host = context as? BaseViewActivity ?: return true
                    // `result!!` throws if a successful response carries no body.
                    UIHelper.gotoPublishActivity(host,result!!,uid,isPrivacyAsk = isPrivacy)
                    dismiss()
                    return true
                }
            })
    }
}
