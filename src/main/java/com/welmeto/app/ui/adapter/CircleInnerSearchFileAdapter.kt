/*
 * Shows the files found by an in-circle search as a list with a header. Each row picks an icon or
 * a short type label from the url's suffix. It shows a file name built from the url, with the
 * search keywords colored. A click on an MP3 or AAC row opens the audio player with an item built
 * from that row and circleInfo. Any other click opens the download screen. The context must be a
 * CircleInnerSearchActivity, because binding casts it to read the keywords.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jh.qiniuplayer.bean.AudioItemB
import com.pelvovel.repository.bean.CircleInnerSearchFileB
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.dyeAllStr
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.hideAllViews
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.BaseActivity
import com.pelvovel.universalib.type.FILE
import com.welmeto.app.R
import com.welmeto.app.ktx.findUrlSuffix
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import com.welmeto.app.ui.activity.CircleInnerSearchActivity
import com.welmeto.app.utils.UIHelper

class CircleInnerSearchFileAdapter(mContext: Context, val circleInfo: CircleInfoB) :
    BaseRecyclerWithFooterAdapter<Any, CircleInnerSearchFileB>(mContext) {

    /**
     * The header is hidden while dataList is empty, so its title only appears once there are
     * results.
     */
    override fun headerViewChange(holder: BaseRecyclerViewHolder) {
        if (dataList.isEmpty()) {
            holder.itemView.gone()
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_text).text = "相关文件"
            holder.itemView.visible()
        }
    }

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        // The keywords are read on every bind, so rows rebound after a new search show the current
        // term.
        val keyWords = (mContext as CircleInnerSearchActivity).keyWords
        val padding = mContext!!.dip2px(16f)
        // Every row has bottom padding, so only the first row also gets top padding. This gives
        // 16dp above the list and 16dp between rows.
        if (position == 0) {
            holder.itemView.setPadding(padding, padding, padding, padding)
        } else {
            holder.itemView.setPadding(padding, 0, padding, padding)
        }
        val url = item.url!!
        val suffix = url.findUrlSuffix()
        var file = FILE.UNKNOW
        // An unknown or null suffix throws here, and the exception is swallowed so file stays
        // FILE.UNKNOW. For example, "mp3" gives FILE.MP3.
        try {
            file = FILE.valueOf(suffix!!.toUpperCase())
        } catch (e: Exception) {
        }

        val views = arrayOf<View>(holder.itemView.findViewById(R.id.tv_file_type), holder.itemView.findViewById(R.id.iv_file_type))
        // Holders are recycled, so both type views are hidden before exactly one of them is shown
        // again.
        hideAllViews(*views)
        // An imageSrc of -1 marks a type without a drawable, and that type shows its shortName as
        // text instead.
        if (file.imageSrc != -1) {
            holder.itemView.findViewById<ImageView>(R.id.iv_file_type).visible()
            holder.itemView.findViewById<ImageView>(R.id.iv_file_type).setImageDrawable(mContext!!.resources.getDrawable(file.imageSrc))
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_file_type).visible()
            holder.itemView.findViewById<TextView>(R.id.tv_file_type).setText(file.shortName)
        }
        var fileName = ""
        if (url != "") {
            // The first ".suffix" in the whole url is used, so a host or folder that contains it
            // (e.g. "x.mp3host/a.mp3") cuts the name short. Without a suffix, i is -1 and
            // the last path segment of the url is shown as it is.
            val suffixIndex = if (suffix.isEmpty()) -1 else url.indexOf(".$suffix")
            // For "a/dir/song.mp3" with suffix "mp3", urlWithoutSuffix is "a/dir/song" and
            // baseName is "song". The shown name is "song.mp3".
            val urlWithoutSuffix = if (suffixIndex >= 0) url.substring(0, suffixIndex) else url
            val nameStart = urlWithoutSuffix.lastIndexOf("/") + 1
            val length = urlWithoutSuffix.length
            val baseName = urlWithoutSuffix.substring(nameStart, length)
            fileName = if (suffixIndex >= 0) "$baseName.$suffix" else baseName
        }
        // Each match of the keywords in the name is colored with 0xFFFA3232.
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = fileName.dyeAllStr(keyWords, 0xFFFA3232.toInt())

        holder.itemView.setOnClickListener {
            if (checkFormatIsAudio(file)) {
                val list = getAudioList(item)
                // This picks the entry whose audioUrl equals the clicked url, or null if none
                // matches.
                val b = list.firstOrNull { (it.audioUrl == item.url) }
                UIHelper.gotoAudioPlayerActivity(mContext as BaseActivity, list, b)
                return@setOnClickListener
            }
            // Files that are not audio, including UNKNOW, open the download screen with their url
            // and size.
            UIHelper.gotoFileDownloadActivity(mContext!!, url, item.size)
        }

    }

    /**
     * The playlist is built from the clicked item alone, together with the circle's gid and name.
     */
    private fun getAudioList(item: CircleInnerSearchFileB): java.util.ArrayList<AudioItemB> {
        val list = java.util.ArrayList<AudioItemB>()
        val attachList = arrayListOf<CircleInnerSearchFileB>(item)
        convertToAudioList(list, attachList, circleInfo.gid, item.cid, item.photoUrl ?: "", circleInfo.name)
        return list
    }

    /**
     * Each attachment whose suffix maps to MP3 or AAC is appended to audioList, and the others are
     * skipped. A null attachList adds nothing.
     */
    private fun convertToAudioList(audioList: java.util.ArrayList<AudioItemB>, attachList: java.util.ArrayList<CircleInnerSearchFileB>?, gid: Int, cid: Int, image: String, circle: String?) {
        attachList?.let {
            attachList.forEach { attachInfoB ->
                val url = attachInfoB.url!!
                val suffix = url.findUrlSuffix()
                var fileType = FILE.UNKNOW
                try {
                    fileType = FILE.valueOf(suffix!!.toUpperCase())
                } catch (e: Exception) {
                }
                if (checkFormatIsAudio(fileType)) {
                    audioList.add(buildAudioItem(attachInfoB, suffix, gid, cid, image, circle))
                }
            }
        }
    }

    private fun buildAudioItem(attachInfoB: CircleInnerSearchFileB, suffix: String?, gid: Int, cid: Int, image: String, circle: String?): AudioItemB {
        val url = attachInfoB.url!!
        var fileName = ""
        if (url != "") {
            // For "a/dir/my_song_01.mp3", fileName becomes "my_song_01.mp3" before the underscore
            // cut below.
            val suffixIndex = url.indexOf(".$suffix")
            val urlWithoutSuffix = url.substring(0, suffixIndex)
            val nameStart = urlWithoutSuffix.lastIndexOf("/") + 1
            val length = urlWithoutSuffix.length
            val baseName = urlWithoutSuffix.substring(nameStart, length)
            fileName = "$baseName.$suffix"
        }
        // The display name is the file name cut at its last underscore, if it has one
        var lastIndexOfLine = -1
        // The scan runs backwards, so the last underscore wins. In "my_song_01.mp3" it is found at
        // index 7, which gives the name "my_song".
        for (i in fileName.length - 1 downTo 0) {
            if (fileName.get(i) == '_') {
                lastIndexOfLine = i
                break
            }
        }

        val b = AudioItemB()
        // A missing attachId or soundTime becomes 0.
        b.audioId = attachInfoB.attachId?.toLong() ?: 0
        b.image = image
        b.circle = circle
        b.name = if (lastIndexOfLine == -1) fileName else fileName.substring(0, lastIndexOfLine)
        b.duration = attachInfoB.soundTime?.toInt() ?: 0
        b.audioUrl = attachInfoB.url
        b.gid = gid
        b.cid = cid
        return b
    }

    /**
     * Only MP3 and AAC count as audio here, and every other FILE value, including UNKNOW, does
     * not.
     */
    private fun checkFormatIsAudio(file: FILE) = when (file) {
        FILE.MP3, FILE.AAC -> true
        else -> false
    }

    override fun getItemLayoutRes(): Int = R.layout.list_circle_inner_search_file

    override fun getHeaderLayoutRes(): Int = R.layout.header_circle_inner_search
}
