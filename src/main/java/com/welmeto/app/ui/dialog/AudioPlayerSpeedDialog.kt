/*
 * Lists the global audio player's available speeds in a bottom-up dialog and applies the one
 * tapped. onCreateDialog inflates a container that initContentView fills with a text row and a
 * thin divider for each speed, marking the current speed by its text color. A tap sets the speed
 * on GlobalAudioPlayer, notifies onSpeedSelect and dismisses.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.jh.qiniuplayer.util.GlobalAudioPlayer
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.welmeto.app.R

class AudioPlayerSpeedDialog(val onSpeedSelect: (String) -> Unit) : BottomUpDialog() {

    /**
     * This no-argument constructor supplies an empty callback, so a tap then only changes the
     * player speed.
     */
    constructor() : this({})

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder =
                AlertDialog.Builder(activity)
        setCancelable(true)
        val inflate =
                LayoutInflater.from(
                        context).inflate(R.layout.dialog_audio_player_speed, null)
        // The inflated root must be a ViewGroup, because the rows are added to it directly.
        initContentView(inflate as ViewGroup)
        builder.setView(inflate)
        return builder.show()
    }

    private fun initContentView(contentView: ViewGroup) {
        val audioPlayer = GlobalAudioPlayer.mInstance
        // A null speed list leaves the container with no rows.
        audioPlayer.speedList?.let {
            it.forEach { s ->
                val view = TextView(context).apply {
                    layoutParams = LinearLayout.LayoutParams(-1, -2)
                    setPadding(0, context.dip2px(16f), 0, context.dip2px(16f))
                    // Only the exact string "1.0x" gets the normal-speed suffix. Each row is
                    // compared and passed on by its raw speed string.
                    text = if (s == "1.0x") "$s（正常语速）" else s
                    // The row whose string equals currentSpeed gets the highlight color, and the
                    // others use the default color.
                    setTextColor(if (audioPlayer.currentSpeed == s)
                        0xFF3D7EFF.toInt()
                    else 0xFF333333.toInt())
                }
                view.setOnClickListener {
                    audioPlayer.setPlaySpeed(s)
                    onSpeedSelect(s)
                    dismiss()
                }
                contentView.addView(view)
                contentView.addView(View(context).apply {
                    layoutParams = LinearLayout.LayoutParams(-1, context.dip2px(0.5f))
                    setBackgroundColor(0xFFDEDEDE.toInt())
                })
            }
        }
    }

    override fun getTagName(): String {
        return "AudioPlayerSpeedDialog"
    }
}
