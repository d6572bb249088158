/*
 * Bottom-up sheet offering cancel, a normal post or a question for one circle. Each option calls a
 * UIHelper navigation method with the hosting Activity and circleInfo, then dismisses the sheet.
 * Cancel only dismisses. circleInfo has to be set by the caller before the user picks either
 * option.
 */
package com.welmeto.app.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.welmeto.app.R
import com.welmeto.app.utils.UIHelper

class PublishTypeChooseDialog : BottomUpDialog() {

    /**
     * Set by the caller after construction. Both option listeners pass it with !!, so it must be
     * non-null by the time they run.
     */
    var circleInfo: CircleInfoB? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = true
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.dialog_publish_type_choose, null) as ViewGroup

        initContentView(contentView)

        builder.setView(contentView)
        return builder.show()
    }

    private fun initContentView(contentView: ViewGroup) {
        contentView.run {
            findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
                dismiss()
            }

            // The dialog's context is cast to Activity because the UIHelper navigation calls take
            // an Activity.
            findViewById<TextView>(R.id.tv_normal_post).setOnClickListener {
                UIHelper.gotoPublishActivity(this@PublishTypeChooseDialog.context as Activity, circleInfo!!)
                dismiss()
            }

            findViewById<TextView>(R.id.tv_ask).setOnClickListener {
                UIHelper.gotoAskListActivity(this@PublishTypeChooseDialog.context as Activity, circleInfo!!)
                dismiss()
            }
        }
    }

    override fun getTagName(): String = "PublishTypeChooseDialog"
}
