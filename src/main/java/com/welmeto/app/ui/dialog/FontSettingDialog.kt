/*
 * Lets the user pick one of three font sizes with a three-step seek bar and saves the choice. A
 * seek bar position of 0, 1 or 2 matches a stored fontSize of 1, 2 or 3. Dragging only changes
 * which size label is visible. Releasing the bar writes the new size into AppData, saves the
 * settings to the local repository and then calls AppData.fontSizeChange.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.ktx.hideAllViews
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.pelvovel.universalib.view.widget.TickSeekBar
import com.welmeto.app.AppData
import com.welmeto.app.R

class FontSettingDialog : BottomUpDialog() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var builder = AlertDialog.Builder(activity)
        isCancelable = true
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_font_setting, null)
        initContentView(contentView)
        builder.setView(contentView)
        return builder.show()
    }

    private fun initContentView(contentView: View) {

        contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }

        contentView.findViewById<TickSeekBar>(R.id.seek_bar)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // All three labels are hidden first, so only the label for the current
                    // position stays visible.
                    hideAllViews(
                        contentView.findViewById<TextView>(R.id.tv_size_l),
                        contentView.findViewById<TextView>(R.id.tv_size_s),
                        contentView.findViewById<TextView>(R.id.tv_size_m)
                    )
                    when (progress) {
                        0 -> {
                            contentView.findViewById<TextView>(R.id.tv_size_s).visible()
                        }
                        1 -> {
                            contentView.findViewById<TextView>(R.id.tv_size_m).visible()
                        }
                        2 -> {
                            contentView.findViewById<TextView>(R.id.tv_size_l).visible()
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    // Converts the zero-based position to the stored size, for example position 2
                    // saves fontSize 3.
                    AppData.appSettingData.fontSize = seekBar.progress + 1
                    RepositoryFactory.local().localMiscRepository()
                        .saveAppSetting(AppData.appSettingData)
                    AppData.fontSizeChange()
                }
            })
        // The listener is set before this line, so moving the bar here can update the labels; for
        // example fontSize 2 sets position 1.
        contentView.findViewById<TickSeekBar>(R.id.seek_bar).progress =
            AppData.appSettingData.fontSize - 1

        // Shows the label directly as well, so the right label appears even when setting progress
        // did not call the listener. A fontSize outside 1 to 3 shows no label.
        when (AppData.appSettingData.fontSize) {
            1 -> {
                contentView.findViewById<TextView>(R.id.tv_size_s).visible()
            }
            2 -> {
                contentView.findViewById<TextView>(R.id.tv_size_m).visible()
            }
            3 -> {
                contentView.findViewById<TextView>(R.id.tv_size_l).visible()
            }
        }
    }

    override fun getTagName(): String {
        return "fontSettingDialog"
    }

}
