/*
 * Shows a bottom dialog that describes one book and offers share actions. newInstance stores the
 * book in the fragment arguments, and onCreateDialog inflates the layout. initContentView then
 * reads the book back, fills in the cover, title, author and read count, and wires each action
 * button. Every action calls the optional OnShareActionListener and then dismisses, so the caller
 * reacts to the choice while the dialog closes itself.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pelvovel.repository.bean.discover.BookBasicInfoB
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.welmeto.app.R

class BookShareDialog : BottomUpDialog() {

    /**
     * Callbacks for the four action buttons; each click calls exactly one of them, just before the
     * dialog dismisses.
     */
    interface OnShareActionListener {

        fun evaluate()

        fun shareWx()

        fun shareWxCircle()

        fun copyLink()
    }

    /**
     * Set by the caller after creation; while it is null, the action buttons still close the
     * dialog and nothing else happens.
     */
    var onShareActionListener: OnShareActionListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = true
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.dialog_book_share, null) as ViewGroup
        initContentView(contentView)
        builder.setView(contentView)
        // builder.show() both creates and displays the AlertDialog, which becomes this fragment's
        // dialog.
        return builder.show()
    }

    private fun initContentView(contentView: ViewGroup) {

        // Needs the arguments set by newInstance; without them the !! or the cast throws.
        val bookBasicInfo =
            arguments!!.getSerializable("bookBasicInfo") as BookBasicInfoB

        contentView.apply {
            // Loads the cover with rounded corners of radius 6 through the library extension.
            findViewById<ImageView>(R.id.iv_cover).loadUrlByRound(bookBasicInfo.cover, 6)
            findViewById<TextView>(R.id.tv_book_name).text = bookBasicInfo.title
            findViewById<TextView>(R.id.tv_author).text = bookBasicInfo.author
            // Shows the read count as the plain number followed by a fixed text suffix.
            findViewById<TextView>(R.id.tv_read_cnt).text = "${bookBasicInfo.readUserCnt}人已读"
            // Cancel only dismisses and never reaches the listener.
            findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
            findViewById<TextView>(R.id.tv_evaluate).apply {
                setOnClickListener {
                    onShareActionListener?.evaluate()
                    dismiss()
                }
            }
            findViewById<TextView>(R.id.tv_share_wx).apply {
                setOnClickListener {
                    onShareActionListener?.shareWx()
                    dismiss()
                }
            }
            findViewById<TextView>(R.id.tv_share_wx_circle).apply {
                setOnClickListener {
                    onShareActionListener?.shareWxCircle()
                    dismiss()
                }
            }
            findViewById<TextView>(R.id.tv_copy_link).apply {
                setOnClickListener {
                    onShareActionListener?.copyLink()
                    dismiss()
                }
            }
        }

    }

    override fun getTagName() = "BookShareDialog"

    companion object {
        /**
         * Use this instead of the constructor so the book survives in the arguments bundle that
         * initContentView reads.
         */
        fun newInstance(bookBasicInfo: BookBasicInfoB): BookShareDialog {
            return BookShareDialog().apply {
                val bundle = Bundle().apply {
                    putSerializable("bookBasicInfo", bookBasicInfo)
                }
                arguments = bundle
            }
        }
    }

}
