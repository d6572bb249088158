/*
 * Shows a local PDF, named by the "targetPath" extra, in an in-app viewer, with the file name as
 * the toolbar title. beforeViewAttach checks the path and derives the title. afterViewAttach then
 * sets up the toolbar with that title and asks for storage read permission. Only a grant leads to
 * openPdf; a refusal leaves the screen. Below Lollipop, the file is handed to another app instead.
 */
package com.welmeto.app.ui.activity

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.github.barteksc.pdfviewer.PDFView
import com.liulishuo.filedownloader.BaseDownloadTask
import com.orhanobut.logger.Logger
import com.pelvovel.universalib.ktx.openPdfByOthers
import com.pelvovel.universalib.origin.ToolBarManager
import com.welmeto.app.R
import com.welmeto.app.origin.center.StatusBarCenter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.utils.PermissionUtil
import java.io.File

class PdfPreviewActivity : BaseViewActivity() {
    private var targetPath = ""

    private var task: BaseDownloadTask? = null

    private var title = ""

    override fun beforeViewAttach(savedInstanceState: Bundle?) {
        super.beforeViewAttach(savedInstanceState)
        // A missing extra gives an empty path, which then fails the ".pdf" check below.
        targetPath = intent.getStringExtra("targetPath") ?: ""
        Logger.d("targetPath=$targetPath")
        if (!targetPath.contains(".pdf")) {
            showToastFail("请使用正确的pdf链接")
            onBackPressed()
            return
        }

        // The title is the text between the last slash before the first ".pdf" and that ".pdf".
        // For example, "/sdcard/docs/report.pdf" gives "report", and a path with no slash gives
        // everything before ".pdf".
        val pdfEndIndex = targetPath.indexOf(".pdf")
        val pdfNameSubStr = targetPath.substring(0, pdfEndIndex)
        val pdfStartIndex = pdfNameSubStr.lastIndexOf("/") + 1
        val pdfNameStr = pdfNameSubStr.substring(pdfStartIndex, pdfNameSubStr.length)

        // title starts empty and nothing sets it before this point, so here it always takes the
        // derived name.
        if (TextUtils.isEmpty(title)) {
            title = pdfNameStr
        }
    }

    override fun getLayoutResID(): Int {
        return R.layout.activity_pdf_preview
    }

    override fun afterViewAttach(savedInstanceState: Bundle?) {
        super.afterViewAttach(savedInstanceState)
        // Runs after beforeViewAttach, so the toolbar gets the title derived from the path.
        initToolBar()
        checkPermission()
    }

    private fun checkPermission() {
        PermissionUtil.requestPermission(
            this,
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            "存储权限使用说明",
            "当你在我们产品中使用发表帖子、提问、回答问题、评论、保存图片等功能时，需要获取有关你设备的存储权限。不授权该权限不影响App其他功能使用。",
            "我们需要访问你的存储设备来选择图片，请在「系统设置」中允许「存储空间」权限。"
        ) {
            // The flag tells whether the permission was granted.
            if (it) {
                openPdf(File(targetPath))
            } else {
                onBackPressed()
            }
        }
    }

    /**
     * 初始化导航标题
     */
    private fun initToolBar() {
        StatusBarCenter.setColor(getCurrentActivity(), R.color.white)
        ToolBarManager.with(getCurrentActivity(), getContentView())
            .setTitle(title)
            .setBackground(R.color.white)
            .setNavigationIcon(R.drawable.toolbar_arrow_back_black)
    }


    fun openPdf(file: File) {
        Logger.d("pdf文件 $file")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            openPdfByOthers(file)
            onBackPressed()
            return
        }
        // Pages swipe horizontally with fling snapping from the first page, and annotations are
        // not rendered. The counter adds 1 to the zero-based page, so the first of 12 pages shows
        // "1/12".
        this.findViewById<PDFView>(R.id.view_pdf).fromFile(file)
            .enableSwipe(true)
            .swipeHorizontal(true)
            .enableDoubletap(true)
            .defaultPage(0)
            .enableAnnotationRendering(false)
            .scrollHandle(null)
            .onPageChange { page, pageCount ->
                this.findViewById<TextView>(R.id.tv_page).text = "${page + 1}/${pageCount}"
            }
            .pageFling(true)
            .load()
    }

    override fun onPause() {
        super.onPause()
        task?.pause()
    }

}
