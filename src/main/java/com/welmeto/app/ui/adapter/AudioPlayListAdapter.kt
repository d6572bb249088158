/*
 * Lists audio items with their title and duration and highlights the one whose URL matches
 * currentAudio. Tapping a row hands that item to the shared GlobalAudioPlayer instance so it
 * starts playing. The adapter itself never changes currentAudio. A host must assign it and rebind
 * the rows for the highlight to move.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.jh.qiniuplayer.bean.AudioItemB
import com.jh.qiniuplayer.util.GlobalAudioPlayer
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R

class AudioPlayListAdapter(context: Context) : BaseRecyclerAdapter<Any, AudioItemB>(context) {
    /**
     * Assigning this has no side effect of its own. Rows only read it when they are next bound.
     * Matching is by audioUrl, so all items sharing a URL highlight together.
     */
    var currentAudio: AudioItemB? = null

    override fun getItemLayoutRes(): Int = R.layout.list_audio_play_list

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val itemData = getItem(position)
        val itemView = holder.itemView

        // 标题
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val layoutParams = tvTitle.layoutParams as LinearLayout.LayoutParams
        // The first row gets no top margin, and every later row gets 12dp converted to pixels, so
        // spacing appears only between items.
        layoutParams.topMargin = if (position == 0) 0 else itemView.context.dip2px(12f)
        tvTitle.layoutParams = layoutParams

        itemView.findViewById<TextView>(R.id.tv_title).text = itemData.name

        // 时长
        val time = "时长：${itemData.duration / 60}分${itemData.duration % 60}秒"
        itemView.findViewById<TextView>(R.id.tv_time).text = time

        // 当前播放状态颜色更换
        if (currentAudio?.audioUrl == itemData.audioUrl) {
            // The ARGB hex literals exceed Int's range as Kotlin literals, so they are written as
            // Long and converted with toInt. Playing rows get blue fake-bold text, while the
            // others get grey regular text.
            itemView.findViewById<TextView>(R.id.tv_title).setTextColor(0xff3D7EFF.toInt())
            itemView.findViewById<TextView>(R.id.tv_title).paint.isFakeBoldText = true
        } else {
            itemView.findViewById<TextView>(R.id.tv_title).setTextColor(0xff333333.toInt())
            itemView.findViewById<TextView>(R.id.tv_title).paint.isFakeBoldText = false
        }

        itemView.setOnClickListener {
            // Null name, URL or image values are replaced with empty strings before being passed
            // to the player. The audioId is passed positionally after the named arguments.
            GlobalAudioPlayer.mInstance.setAudioDataAndPlay(
                title = itemData.name ?: "",
                url = itemData.audioUrl ?: "",
                voicePic = itemData.image ?: "",
                itemData.audioId
            )
        }
    }
}
