/*
 * A bottom-up dialog for reading settings: color theme, font size, screen brightness and font
 * type, each change applied straight away through the R2EpubActivity that the dialog's context is
 * cast to. newInstance stores a serialized UserSettingB in the arguments. onCreateDialog inflates
 * the layout, and initContentView seeds the controls from that setting and the window's brightness
 * before wiring listeners. Changing the color type recolors the dialog from
 * ColorTypeCenter.currentType. Tapping the font type fetches the font list, opens R2FontTypeDialog
 * on success and dismisses this dialog, with the pending request kept in fontTypeDisposable until
 * the view is destroyed.
 */
package org.readium.r2.navigator

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar

import com.pelvovel.repository.bean.FontTypeListB
import com.pelvovel.repository.bean.base.NormalResponseB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.ErrorHandler
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.toastFail
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.pelvovel.universalib.view.widget.TickSeekBar

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import org.readium.r2.shared.FontTypeHelper

class R2FontSettingDialog : BottomUpDialog() {

    private var contentView: View? = null
    private lateinit var userSetting: UserSettingB
    /**
     * Holds the pending font-list request, so a second tap can cancel the first and onDestroyView
     * can cancel whatever is still running.
     */
    private var fontTypeDisposable: Disposable? = null

    override fun onDestroyView() {
        // Disposing here stops onNext and onError from later using context or calling dismiss on a
        // view that is already gone.
        fontTypeDisposable?.dispose()
        fontTypeDisposable = null
        super.onDestroyView()
    }

    override fun getTagName(): String {
        return "r2FontSettingDialog"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        isCancelable = true
        val view = LayoutInflater.from(this.context).inflate(R.layout.dialog_r2_font_setting, null)
        initContentView(view)
        builder.setView(view)
        // builder.show() returns the AlertDialog already shown, and the fragment uses it as its
        // dialog.
        return builder.show()
    }

    private fun initContentView(contentView: View) {
        this.contentView = contentView

        // Requires the arguments bundle that newInstance sets; a fragment created any other way
        // throws here.
        userSetting = arguments!!.getSerializable("userSetting") as UserSettingB
        // Selection ring: a 1.5dp stroke, converted to pixels, in the current theme's highlight
        // color.
        val drawable = resources.getDrawable(R.drawable.shape_color_type_selector) as GradientDrawable
        drawable.setStroke(context!!.dip2px(1.5f), ColorTypeCenter.currentType!!.highLightColor)
        // colorType 0, 1 and 2 map to the white, yellow and black swatches; any other value leaves
        // no swatch marked.
        when (userSetting.colorType) {
            0 -> contentView.findViewById<FrameLayout>(R.id.fl_color_type_white).foreground = drawable
            1 -> contentView.findViewById<FrameLayout>(R.id.fl_color_type_yellow).foreground = drawable
            2 -> contentView.findViewById<FrameLayout>(R.id.fl_color_type_black).foreground = drawable
        }

        contentView.findViewById<TickSeekBar>(R.id.seek_bar).progress = userSetting.fontSize
        contentView.findViewById<TextView>(R.id.tv_font_type).text = FontTypeHelper.fontType!!.fontShowName
        // Window brightness in the range 0 to 1 is scaled to progress 0 to 100, so 0.45 becomes
        // 45.
        contentView.findViewById<AppCompatSeekBar>(R.id.light_seek_bar)
                .progress = ((context as R2EpubActivity).window.attributes.screenBrightness * 100).toInt()

        // Progress values are set before the listeners are attached, so seeding them does not call
        // changeFontSize or change brightness.
        setListener(contentView)

        // Applies the current theme's colors to the dialog's own views when it opens.
        changeDialogColorType(contentView)
    }

    private fun setListener(contentView: View) {
        contentView.findViewById<FrameLayout>(R.id.fl_color_type_white).setOnClickListener {
            changeColorType((it as FrameLayout), 0, contentView)
        }
        contentView.findViewById<FrameLayout>(R.id.fl_color_type_yellow).setOnClickListener {
            changeColorType((it as FrameLayout), 1, contentView)
        }
        contentView.findViewById<FrameLayout>(R.id.fl_color_type_black).setOnClickListener {
            changeColorType((it as FrameLayout), 2, contentView)
        }
        contentView.findViewById<TextView>(R.id.tv_font_type).setOnClickListener {
            requestFontTypeList()
        }

        contentView.findViewById<AppCompatSeekBar>(R.id.light_seek_bar)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        // Turns progress back into a window brightness, so 45 becomes 0.45; it is
                        // applied to the window on every change while dragging.
                        val value = progress.toFloat() / 100

                        val lp = (contentView.context as R2EpubActivity).window.attributes
                        lp.screenBrightness = value
                        (contentView.context as R2EpubActivity).window
                                .attributes = lp
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                    // Only on release does the activity receive the final progress through
                    // changescreenBrightness.
                    override fun onStopTrackingTouch(seekBar: SeekBar) {
                        (contentView.context as R2EpubActivity).changescreenBrightness(seekBar.progress)
                    }
                })

        contentView.findViewById<TickSeekBar>(R.id.seek_bar)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                    // Font size is sent to the activity on every progress change, so each tick
                    // takes effect at once.
                    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                        (contentView.context as R2EpubActivity).changeFontSize(progress)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                    override fun onStopTrackingTouch(seekBar: SeekBar) {}

                })
    }

    private fun changeColorType(view: FrameLayout, type: Int, contentView: View) {
        // All three rings are cleared before the tapped swatch is marked, so at most one swatch
        // shows as selected.
        contentView.findViewById<FrameLayout>(R.id.fl_color_type_white)?.foreground = null
        contentView.findViewById<FrameLayout>(R.id.fl_color_type_yellow)?.foreground = null
        contentView.findViewById<FrameLayout>(R.id.fl_color_type_black)?.foreground = null
        (this.context as R2EpubActivity).changeColorType(type)
        // Runs after the activity's changeColorType, so currentType already reflects the new type
        // when the dialog is recolored and the ring's stroke color is read.
        changeDialogColorType(contentView)
        val drawable = resources.getDrawable(R.drawable.shape_color_type_selector) as GradientDrawable
        drawable.setStroke(context!!.dip2px(1.5f), ColorTypeCenter.currentType!!.highLightColor)
        view.foreground = drawable
    }

    private fun requestFontTypeList() {
        RepositoryFactory.remote()
                .discover()
                .getFontTypeList()
                .subscribe(object : Observer<NormalResponseB<FontTypeListB>> {
                    override fun onComplete() {}

                    override fun onSubscribe(d: Disposable) {
                        // A repeated tap cancels the earlier request before tracking the new one.
                        fontTypeDisposable?.dispose()
                        fontTypeDisposable = d
                    }

                    override fun onNext(t: NormalResponseB<FontTypeListB>) {
                        // statuses "1", "2" and "11" count as success
                        if (t.status == "1" || t.status == "2" || t.status == "11") {
                            // Status "1", "2" or "11" opens the font-type picker with the server's
                            // list and the setting's current font type, then closes this dialog.
                            val dialog = R2FontTypeDialog.newInstance(t.data!!.fontList!!,
                                    userSetting.fontType)
                            dialog.show(context!!)
                            dismiss()
                        } else {
                            // Any other status shows the server's info text as a failure toast.
                            toastFail(context, t.info!!)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Network or parsing errors are turned into a message by ErrorHandler and
                        // shown as a failure toast.
                        toastFail(context, ErrorHandler(e).errorMessage!!)
                    }
                })
    }

    /**
     * Recolors from ColorTypeCenter.currentType: the root background gets bgColor, the title gets
     * textColor2, the labels and font name get textColor1, and the four divider lines get
     * lineColor. The root's background must be a GradientDrawable.
     */
    private fun changeDialogColorType(contentView: View) {
        (contentView.findViewById<LinearLayout>(R.id.ll_root).background as GradientDrawable).setColor(ColorTypeCenter.currentType!!.bgColor)
        contentView.findViewById<TextView>(R.id.tv_title).setTextColor(ColorTypeCenter.currentType!!.textColor2)
        contentView.findViewById<TextView>(R.id.tv_color_type_title).setTextColor(ColorTypeCenter.currentType!!.textColor1)
        contentView.findViewById<TextView>(R.id.tv_font_size_title).setTextColor(ColorTypeCenter.currentType!!.textColor1)
        contentView.findViewById<TextView>(R.id.tv_light_title).setTextColor(ColorTypeCenter.currentType!!.textColor1)
        contentView.findViewById<TextView>(R.id.tv_font_type_title).setTextColor(ColorTypeCenter.currentType!!.textColor1)
        contentView.findViewById<TextView>(R.id.tv_font_type).setTextColor(ColorTypeCenter.currentType!!.textColor1)
        contentView.findViewById<View>(R.id.view_line1).setBackgroundColor(ColorTypeCenter.currentType!!.lineColor)
        contentView.findViewById<View>(R.id.view_line2).setBackgroundColor(ColorTypeCenter.currentType!!.lineColor)
        contentView.findViewById<View>(R.id.view_line3).setBackgroundColor(ColorTypeCenter.currentType!!.lineColor)
        contentView.findViewById<View>(R.id.view_line4).setBackgroundColor(ColorTypeCenter.currentType!!.lineColor)
    }

    companion object {
        /**
         * The "userSetting" key must match the one read in initContentView.
         */
        fun newInstance(userSetting: UserSettingB): R2FontSettingDialog {
            val fragment = R2FontSettingDialog()
            val bundle = Bundle()
            bundle.putSerializable("userSetting", userSetting)
            fragment.arguments = bundle
            return fragment
        }
    }
}
