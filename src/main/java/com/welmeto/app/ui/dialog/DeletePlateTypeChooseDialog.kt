/*
 * Asks whether to delete a topic and how to treat its posts: keep them or delete them, as two
 * mutually exclusive options. The inner view holder binds all texts and click handlers once, in
 * its init block. Confirm reports the choice as an Int through onPositiveBtnClick and does not
 * dismiss. Cancel runs onNegativeBtnClick, which dismisses unless it has been replaced.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.welmeto.app.R

class DeletePlateTypeChooseDialog : BaseDialog() {
    private var positiveBtnStr: String = "确认"
    private var negativeBtnStr: String = "取消"
    var onPositiveBtnClick: ((Int) -> Unit)? = null
    /**
     * The default lambda dismisses this dialog; a replacement lambda loses that and must dismiss
     * on its own.
     */
    var onNegativeBtnClick: (() -> Unit)? = {
        dismiss()
    }

    override fun getViewWidth(): Int {
        // The width comes from passing 300 through dip2px with this context; context!! throws if
        // the fragment has no context.
        return context!!.dip2px(0f + 300)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        this.isCancelable = true
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_delete_plate_type_choose, null)

        // The holder is created only for its init block, which does all the binding; the instance
        // is not kept.
        ViewHolder(view)
        builder.setView(view)
        val dialog = builder.show()
        return dialog
    }

    private inner class ViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.tv_title).text = "要删除这个话题吗？"

            itemView.findViewById<TextView>(R.id.tv_content).text = "请先选择该话题下的主题处理方式"

            itemView.findViewById<TextView>(R.id.btn_confirm).run {
                text = positiveBtnStr
                setOnClickListener {
                    // 0 when the posts are kept, 1 when they are deleted
                    onPositiveBtnClick?.invoke(if (itemView.findViewById<TextView>(R.id.tv_save_post).isSelected) {
                        0
                    } else {
                        1
                    })
                }
            }
            itemView.findViewById<TextView>(R.id.btn_cancel).run {
                text = negativeBtnStr
                setOnClickListener {
                    onNegativeBtnClick?.invoke()
                }
            }
            // Save and delete act as a radio pair: each click selects one option and clears the
            // other, and confirm reads only the save option's state.
            itemView.findViewById<TextView>(R.id.tv_save_post).setOnClickListener {
                itemView.findViewById<TextView>(R.id.tv_delete_post).isSelected = false
                itemView.findViewById<TextView>(R.id.tv_save_post).isSelected = true
            }
            itemView.findViewById<TextView>(R.id.tv_delete_post).setOnClickListener {
                itemView.findViewById<TextView>(R.id.tv_delete_post).isSelected = true
                itemView.findViewById<TextView>(R.id.tv_save_post).isSelected = false
            }

            // Selecting save at start makes keeping posts the default, so confirming without a
            // choice passes 0.
            itemView.findViewById<TextView>(R.id.tv_save_post).performClick()
        }
    }


    override fun getTagName(): String {
        return "DeletePlateTypeChooseDialog"
    }
}
