/*
 * Builds the file row shown in a share fragment and leaves choosing and colouring the shared
 * content to subclasses. buildFileView reads the attachment URL's suffix and maps it to a FILE
 * constant, falling back to FILE.UNKNOW. It then shows either that type's icon or its short name.
 * It finishes by filling in the file name and size.
 */
package com.welmeto.app.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelvovel.repository.bean.AttachInfoB
import com.pelvovel.repository.bean.post.PostShareColorItemB
import com.pelvovel.universalib.ktx.hideAllViews
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.type.FILE
import com.pelvovel.universalib.view.base.BaseViewFragment
import com.welmeto.app.R
import com.welmeto.app.ktx.findUrlSuffix

/**
 * 分享
 */
abstract class ShareWithImageFragmentCase : BaseViewFragment() {


    /**
     * Colour settings for the share view; stays null until a caller assigns it.
     */
    var colorInfo: PostShareColorItemB? = null
    var currentShowContent: Boolean = false //当前显示内容或者是视频

    /**
     * 外部调用切换哪个内容
     */
    abstract fun setShowType(isShow: Boolean)

    /**
     * 设置颜色
     */
    abstract fun setColor(colorInfo: PostShareColorItemB)

    /**
     *   文件信息
     */
    protected fun buildFileView(attachInfo: AttachInfoB): View {

        // Passing a null parent means the root layout params from the XML are not applied; the
        // caller attaches the returned view.
        val fileView = LayoutInflater.from(context).inflate(R.layout.list_pdf_item, null)
        // Requires a non-null url; the suffix found here also rebuilds the displayed file name
        // below.
        val suffix = attachInfo.url!!.findUrlSuffix()
        val type =
            try {
                // A null suffix or one with no matching constant throws here, so both cases fall
                // to FILE.UNKNOW.
                FILE.valueOf(suffix!!.toUpperCase())
            } catch (e: Exception) {
                FILE.UNKNOW
            }

        // Both type views are hidden first, so exactly one of them is made visible below.
        hideAllViews(fileView, fileView.findViewById(R.id.tv_file_type), fileView.findViewById(R.id.iv_file_type))
        // An imageSrc of -1 means the type has no icon, and its shortName text is shown in its
        // place.
        if (type.imageSrc != -1) {
            fileView.findViewById<ImageView>(R.id.iv_file_type).visible()
            fileView.findViewById<ImageView>(R.id.iv_file_type).setImageDrawable(fileView.resources.getDrawable(type.imageSrc))
        } else {
            fileView.findViewById<TextView>(R.id.tv_file_type).visible()
            fileView.findViewById<TextView>(R.id.tv_file_type).text = type.shortName
        }

        // Keeps what comes before the first ".suffix" and after the last slash, then re-adds the
        // suffix: "/docs/report.pdf" gives "report.pdf". Without a suffix the last segment is kept whole.
        val fileName = attachInfo.url!!.run {
            val end = this.indexOf(".$suffix")
            if (suffix.isEmpty() || end < 0) this else substring(0, end)
        }.run {
            substring(this.lastIndexOf("/") + 1)
        } + (if (suffix.isEmpty()) "" else ".$suffix")
        fileView.findViewById<TextView>(R.id.tv_name).text = fileName
        fileView.findViewById<TextView>(R.id.tv_file_size).text = attachInfo.size
        return fileView
    }
}
