/*
 * Builds a one-button dialog from an AlertDialog, with a title, message and button text. Callers
 * set these through transmit and setButtonClick before showing, since ViewHolder copies the fields
 * into the layout only when onCreateDialog runs.
 */
package com.welmeto.app.view.dialog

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
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

// 单按钮对话框, 可传入标题和文本内容
class SingleBtnDialog : BaseDialog() {
    private var title = "标题"
    private var message = "内容"
    private var btnStr = "我知道了"
    /**
     * Stays null until setButtonClick is called, so a button press then runs no action.
     */
    private var click: ((SingleBtnDialog) -> Unit)? = null

    fun transmit(title: String = "标题", message: String = "内容"): SingleBtnDialog {
        this.title = title
        this.message = message
        return this
    }

    /**
     * By default the click dismisses this dialog; a custom click must dismiss it itself if that is
     * wanted.
     */
    fun setButtonClick(btnStr: String = "我知道了", click: ((SingleBtnDialog) -> Unit) = { dismiss() }) {
        this.btnStr = btnStr
        this.click = click
    }

    override fun getViewWidth(): Int {
        return context!!.dip2px(300F)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = true
        // 设置布局
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_single_btn, null)
        // The holder is created only so its init binds texts and the click listener onto view.
        ViewHolder(view)
        builder.setView(view)
        return builder.show()
    }

    override fun getTagName(): String {
        return "singleBtn"
    }

    inner class ViewHolder(itemView: View) :
        BaseRecyclerViewHolder(itemView) {
        private var isDoing = false
        init {
            itemView.findViewById<TextView>(R.id.tv_title).text = title
            itemView.findViewById<TextView>(R.id.tv_content).text = message
            itemView.findViewById<TextView>(R.id.btn_confirm).text = btnStr
            itemView.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
                // isDoing is set after click runs and cleared by a 600 ms timer, so taps inside
                // that window are ignored.
                if (!isDoing) {
                    click?.invoke(this@SingleBtnDialog)
                    isDoing = true
                    // 600毫秒内忽略重复点击
                    Observable.timer(600, TimeUnit.MILLISECONDS).subscribe {
                        isDoing = false
                    }
                }
            }
        }
    }
}
