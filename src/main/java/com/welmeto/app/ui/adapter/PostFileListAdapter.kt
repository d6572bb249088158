/*
 * Binds each post attachment to a file row that shows a type icon or a short type label, a file
 * name cut from the URL, and the size, with the duration added for audio. When canOpen is set,
 * tapping a row opens an audio player for MP3/AAC files and a file download screen for anything
 * else. The player gets a playlist of every audio attachment. It is built from all posts in
 * parentList, or from this adapter's own items when parentList is null. In that case, setPostData
 * supplies the post details carried by each entry.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.jh.qiniuplayer.bean.AudioItemB
import com.pelvovel.repository.bean.AttachInfoB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.universalib.ktx.hideAllViews
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.BaseActivity
import com.pelvovel.universalib.standard.BaseB
import com.pelvovel.universalib.type.FILE
import com.welmeto.app.R
import com.welmeto.app.ktx.findUrlSuffix
import com.welmeto.app.utils.UIHelper
import java.util.Locale

/**
 * With canOpen false, no click listener is set, so rows are display-only.
 */
class PostFileListAdapter(mContext: Context, val parentList: ArrayList<PostItemB>? = null, val canOpen: Boolean = true) : BaseRecyclerAdapter<BaseB, AttachInfoB>(mContext) {

    override fun getItemLayoutRes(): Int = R.layout.list_pdf_item

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.run {
            val url = item.url!!
            val suffix = url.findUrlSuffix()
            // Stays UNKNOW when the suffix is null or names no FILE constant, because the catch
            // swallows both failures.
            var fileType = FILE.UNKNOW
            try {
                fileType = FILE.valueOf(suffix!!.uppercase(Locale.getDefault()))
            } catch (e: Exception) {
            }
            // Both views are hidden first because holders are recycled, and then exactly one of
            // them is shown.
            hideAllViews(findViewById(R.id.tv_file_type), findViewById(R.id.iv_file_type))
            // An imageSrc of -1 means the type has no icon, so its shortName is shown as text
            // instead.
            if (fileType.imageSrc != -1) {
                visible(findViewById(R.id.iv_file_type))
                findViewById<ImageView>(R.id.iv_file_type).setImageDrawable(resources.getDrawable(fileType.imageSrc))
            } else {
                visible(findViewById(R.id.tv_file_type))
                findViewById<TextView>(R.id.tv_file_type).text = fileType.shortName
            }
            var filename = ""
            if (url != "" && suffix.isEmpty()) {
                filename = url.substringAfterLast("/")
            } else if (url != "") {
                val urlWithoutSuffix= url.substring(0, url.indexOf(".$suffix"))
                filename = urlWithoutSuffix.substring(urlWithoutSuffix.lastIndexOf("/") + 1, urlWithoutSuffix.length) + ".$suffix"
            }
            findViewById<TextView>(R.id.tv_name).text = filename
            // Audio rows show minutes and seconds before the size: a soundTime of 125 gives 2分5秒.
            findViewById<TextView>(R.id.tv_file_size).text = if (checkFormatIsAudio(fileType)) "时长:${item.soundTime.toInt() / 60}分${item.soundTime.toInt() % 60}秒  |  ${item.size}" else item.size
            if (canOpen) {
                setOnClickListener {
                    if (checkFormatIsAudio(fileType)) {
                        val audioList = getAudioList()
                        // Starts at the first playlist entry whose audioUrl matches this item, or
                        // null if none does. mContext must be a BaseActivity.
                        UIHelper.gotoAudioPlayerActivity(mContext as BaseActivity, audioList, audioList.firstOrNull { it.audioUrl == item.url }, parentList != null)
                    } else {
                        UIHelper.gotoFileDownloadActivity(mContext, url, item.size)
                    }
                }
            }
        }
    }

    /**
     * These four are read only when parentList is null.
     */
    private var avatarUrl = ""
    private var circleName = ""
    private var gid = 0
    private var cid = 0

    internal fun getAudioList() : ArrayList<AudioItemB> {
        val audioList = arrayListOf<AudioItemB>()

        // Each post contributes its own gid, cid, photoUrl and groupName. Entries keep post order
        // and then attachment order.
        parentList?.run {
            forEach {
                convertToAudioList(audioList, it.attachInfoList, it.gid, it.cid, it.photoUrl, it.groupName)
            }
        } ?: kotlin.run {
            convertToAudioList(audioList, dataList, gid, cid, avatarUrl, circleName)
        }

        return audioList
    }

    /**
     * A null list adds nothing, and non-audio attachments are skipped.
     */
    private fun convertToAudioList(audioList: ArrayList<AudioItemB>, attachInfoList: ArrayList<AttachInfoB>?, gid: Int, cid: Int, avatarUrl: String?, circleName: String?) {
        attachInfoList?.forEach {
            val url = it.url!!
            val suffix = url.findUrlSuffix()
            var fileType = FILE.UNKNOW
            try {
                fileType = FILE.valueOf(suffix!!.uppercase(Locale.getDefault()))
            } catch (e: Exception) {
            }
            if (checkFormatIsAudio(fileType))
                audioList.add(buildAudioItem(it, suffix, gid, cid, avatarUrl, circleName))
        }
    }

    private fun buildAudioItem(attachInfoB: AttachInfoB, suffix: String?, gid: Int, cid: Int, avatarUrl: String?, circleName: String?) : AudioItemB {
        val url = attachInfoB.url!!
        var filename = ""
        if (url.isNotEmpty()) {
            val urlWithoutSuffix= url.substring(0, url.indexOf(".$suffix"))
            filename = urlWithoutSuffix.substring(urlWithoutSuffix.lastIndexOf("/") + 1, urlWithoutSuffix.length) + ".$suffix"
        }
        // Index of the last underscore in the file name, or -1 when it has none.
        var lastUnderline = -1
        for (c in filename.length - 1 downTo 0) {
            if (filename[c] == '_') {
                lastUnderline = c
                break
            }
        }

        return AudioItemB().apply {
            audioId = attachInfoB.attachId
            image = avatarUrl
            circle = circleName
            // The display name drops everything from the last underscore on
            name = if (lastUnderline != -1) {
                var lastUnderlineB = -1
                for (b in filename.length - 1 downTo 0) {
                    if (filename[b] == '_') {
                        lastUnderlineB = b
                        break
                    }
                }
                // For example, "my_song_12.mp3" becomes "my_song".
                filename.substring(0, lastUnderlineB)
            } else {
                filename
            }
            duration = attachInfoB.soundTime.toInt()
            audioUrl = attachInfoB.url
            this.gid = gid
            this.cid = cid
        }
    }

    /**
     * In the single-post case, call this before a row is tapped; otherwise entries carry the
     * default field values.
     */
    fun setPostData(avatarUrl: String, circleName: String, gid: Int, cid: Int) {
        this.avatarUrl = avatarUrl
        this.circleName = circleName
        this.gid = gid
        this.cid = cid
    }

    /**
     * Only MP3 and AAC count as audio. This choice drives the duration text, the click target and
     * the playlist contents.
     */
    internal fun checkFormatIsAudio(fileType: FILE) =
            when(fileType) {
                FILE.MP3, FILE.AAC -> true
                else -> false
            }
}
