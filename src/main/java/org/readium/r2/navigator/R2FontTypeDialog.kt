/*
 * Shows a bottom-up dialog with one row per font: the fonts passed in through the arguments, plus
 * a built-in entry with id 0 placed first. Each row starts in one of four states: current,
 * downloading, downloaded or not downloaded. The state comes from the active font id in
 * FontTypeHelper, any running download in FontTypeDownloadDelegate, and whether the font file
 * exists on external storage. Click handlers and download callbacks then move a row from not
 * downloaded to downloading, and from there to downloaded on completion or back on error. Choosing
 * a downloaded font passes its FontTypeB to the host R2EpubActivity and closes the dialog.
 */
package org.readium.r2.navigator

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.liulishuo.filedownloader.BaseDownloadTask
import com.pelvovel.repository.bean.FontTypeListB
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.toastFail
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog

import java.io.File

import kotlinx.android.synthetic.main.dialog_r2_font_type.view.*
import kotlinx.android.synthetic.main.item_font_type.view.*

import org.readium.r2.shared.FontTypeHelper

class R2FontTypeDialog : BottomUpDialog() {

    private var contentView: View? = null

    companion object {
        /**
         * Stores the list and the current font id in the arguments Bundle, but the rows take the
         * active font from FontTypeHelper.fontType instead.
         */
        fun newInstance(fontTypeList: ArrayList<FontTypeListB.FontListBean>, currentFontType: Int): R2FontTypeDialog {
            val args = Bundle()
            args.putSerializable("fontTypeList", fontTypeList)
            args.putInt("currentFontType", currentFontType)
            val dialogF = R2FontTypeDialog()
            dialogF.arguments = args
            return dialogF
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = true
        val rootView = LayoutInflater.from(context).inflate(R.layout.dialog_r2_font_type, null)
        initContentView(rootView)
        builder.setView(rootView)
        // show() both creates and displays the AlertDialog, so all rows are built before the
        // dialog appears.
        val dialog = builder.show()
        return dialog
    }

    private fun initContentView(view: View) {
        contentView = view
        // Throws if the dialog was not created through newInstance, because the arguments or the
        // list would be missing.
        val fontList = arguments!!.getSerializable("fontTypeList") as ArrayList<FontTypeListB.FontListBean>
        // id 0 stands for the built-in default font
        fontList.add(0, FontTypeListB.FontListBean().apply {
            id = 0
            title = "默认字体"
        })
        // Rows are added in list order, so the built-in entry is always the top row.
        fontList.forEach {
            view.ll_root.addView(buildFontTypeView(view.ll_root, it))
        }
        changeDialogColorType(view)
    }

    private fun buildFontTypeView(parent: ViewGroup, item: FontTypeListB.FontListBean): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_font_type, parent, false)
        view.tv_type_title.text = item.title
        // ColorTypeCenter.currentType and FontTypeHelper.fontType must be set before the dialog
        // opens, or these non-null assertions throw.
        view.tv_type_title.setTextColor(ColorTypeCenter.currentType!!.textColor1)
        view.tv_download_progress.setTextColor(ColorTypeCenter.currentType!!.textColor1)
        view.view_line.setBackgroundColor(ColorTypeCenter.currentType!!.lineColor)
        val currentFontType = FontTypeHelper.fontType!!.fontId

        if (item.id == 0) {
            // The built-in font has no file name or path, and its CSS name is "Origin".
            val fontType = FontTypeHelper.FontTypeB(item.id, "", "", "Origin", item.title!!)
            if (currentFontType == 0) {
                initCurrentFontTypeView(item, view, fontType)
            } else {
                // When the built-in font is not active, it is offered straight away as usable,
                // because it never needs a download.
                initDownloadedFontTypeView(item, view, fontType)
            }
        } else {
            // The extension is the text after the URL's last dot, so id 7 with a URL ending in
            // "a.ttf" gives "font7.ttf". A URL without a dot makes the whole URL the extension.
            val fontFileName = "font${item.id}.${item.url!!.substring(item.url!!.lastIndexOf(".")+1)}"
            val fontPath = "${context!!.getExternalFilesDir("font")}/$fontFileName"
            val fontCSSName = "font${item.id}"
            val fontType = FontTypeHelper.FontTypeB(item.id, fontFileName, fontPath, fontCSSName, item.title!!)
            // The checks run in this order so that the active font shows the check mark first. A
            // row with a running download then shows progress instead of the use button, even if a
            // file already exists at its path.
            if (currentFontType == item.id) {
                initCurrentFontTypeView(item, view, fontType)
            } else if (FontTypeDownloadDelegate.checkFontFileIsDownLoading(item.id) != null) {
                initDownloadingFontTypeView(item, view, fontType)
            } else if (File(fontPath).exists()) {
                initDownloadedFontTypeView(item, view, fontType)
            } else {
                initUndownloadFontTypeView(item, view, fontType)
            }
        }

        return view
    }

    private fun initCurrentFontTypeView(item: FontTypeListB.FontListBean, view: View, fontType: FontTypeHelper.FontTypeB) {
        // The active row shows only the check mark and has no click action.
        view.tv_action.gone()
        view.tv_font_size.gone()
        view.tv_download_progress.gone()
        view.iv_current_type.visible()
    }

    private fun initUndownloadFontTypeView(item: FontTypeListB.FontListBean, view: View, fontType: FontTypeHelper.FontTypeB) {
        view.tv_download_progress.gone()
        view.iv_current_type.gone()
        view.tv_action.visible()
        view.tv_font_size.visible()
        view.tv_action.text = "下载"
        view.tv_font_size.text = item.size
        // The row switches to the downloading layout before the download starts. Until a delegate
        // for this id is found, the progress text falls back to "0%".
        view.tv_action.setOnClickListener {
            initDownloadingFontTypeView(item, view, fontType)
            downloadFontFile(item, view, fontType)
        }
    }

    private fun initDownloadingFontTypeView(item: FontTypeListB.FontListBean, view: View, fontType: FontTypeHelper.FontTypeB) {
        view.iv_current_type.gone()
        view.tv_action.gone()
        view.tv_font_size.gone()
        view.tv_download_progress.visible()
        // This reattaches the listener to an existing download, so a reopened dialog keeps
        // receiving that download's progress.
        val delegate = FontTypeDownloadDelegate.checkFontFileIsDownLoading(item.id)
        view.tv_download_progress.text = "下载中 ${delegate?.currentProgress?:"0%"}"
        delegate?.setDownloadListener(getDownloadListner(item, view, fontType))
    }

    private fun initDownloadedFontTypeView(item: FontTypeListB.FontListBean, view: View, fontType: FontTypeHelper.FontTypeB) {
        view.iv_current_type.gone()
        view.tv_font_size.gone()
        view.tv_download_progress.gone()
        view.tv_action.visible()
        view.tv_action.text = "使用"
        view.tv_action.setOnClickListener {
            (context as R2EpubActivity).changeFontType(fontType)
            dismiss()
        }
    }

    private fun downloadFontFile(item: FontTypeListB.FontListBean, view: View, fontType: FontTypeHelper.FontTypeB){
        // The file is saved to the same path that buildFontTypeView checks, so a finished font
        // shows as downloaded the next time the dialog opens.
        FontTypeDownloadDelegate(context!!, item.id, getDownloadListner(item, view, fontType)).downloadFile(item.url!!, fontType.fontFileName, fontType.fontPath)
    }

    private fun getDownloadListner(item: FontTypeListB.FontListBean, view: View, fontType: FontTypeHelper.FontTypeB): FontTypeDownloadDelegate.FontFileDownloadListener {
        return object : FontTypeDownloadDelegate.FontFileDownloadListener {
            override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {

            }

            override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int, currentProgress: String) {
                // If the lookup returns null, the text is left unchanged.
                view.tv_download_progress?.run {
                    text = "下载中 $currentProgress"
                }
            }

            override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {

            }

            override fun completed(task: BaseDownloadTask?) {
                // A finished download turns the row into the use state without rebuilding the
                // list.
                initDownloadedFontTypeView(item, view, fontType)
            }

            override fun error(task: BaseDownloadTask?, e: Throwable?) {
                // On failure the row goes back to its download button, so the user can try again.
                toastFail(context, "字体下载失败")
                initUndownloadFontTypeView(item, view, fontType)
            }

            override fun warn(task: BaseDownloadTask?) {

            }

        }
    }

    private fun changeDialogColorType(view: View) {
        // The root layout's background must be a GradientDrawable, or this cast throws.
        val gd = view.ll_root.background as GradientDrawable
        GradientDrawable().run {
            //常态
            gd.setColor(ColorTypeCenter.currentType!!.bgColor)
        }
        view.tv_title.setTextColor(ColorTypeCenter.currentType!!.textColor2)
    }


    /**
     * Returns a fixed tag to BottomUpDialog.
     */
    override fun getTagName(): String {
        return "r2FontTypeDialog"
    }
}
