/*
 * Shows a bottom-up wheel picker of mobile number prefixes. showWithRequest fetches the list from
 * the remote account repository, stores it, and only then shows the dialog. onCreateDialog builds
 * the wheel rows once from that stored list, so the list must be filled before creation.
 * Confirming reports the chosen prefix with a leading plus and dismisses; cancel only dismisses.
 */
package com.welmeto.app.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.pelvovel.repository.bean.MobilePrefixB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.universalib.origin.mvp.BaseView
import com.pelvovel.universalib.origin.view.dialog.BottomUpDialog
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.wx.wheelview.adapter.ArrayWheelAdapter
import com.wx.wheelview.widget.WheelView

class CountryCodeChooseDialog : BottomUpDialog() {
    /**
     * Receives the prefix with "+" already added, e.g. "+44"; if it is left null, confirm only
     * dismisses.
     */
    var onSelectListener: ((String) -> Unit)? = null

    private val mobilePrefixList: ArrayList<MobilePrefixB> = arrayListOf()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)

        isCancelable = true
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_country_code_choose, null)
        initContentView(view)
        builder.setView(view)
        val dialog = builder.show()

        return dialog
    }

    private fun initContentView(contentView: View?) {
        val wheelView = contentView!!.findViewById<WheelView>(R.id.view_wheel)
        // Rows are prefix, a space, then country, so prefix 44 with country UK shows as "44 UK";
        // row index matches list index.
        val display = mobilePrefixList.map {
            "${it.mobilePrefix} ${it.country}"
        }
        wheelView.setWheelAdapter(ArrayWheelAdapter(context));
        wheelView.setSkin(WheelView.Skin.Holo)
        val wvs = WheelView.WheelViewStyle()
        // The hex literal is beyond Int range, so Kotlin types it as Long; toInt keeps the low 32
        // bits as the ARGB colour.
        wvs.holoBorderColor = 0xffdedede.toInt()
        wheelView.style = wvs
        wheelView.wheelSize = 5
        wheelView.setWheelData(display)
        contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        contentView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // getOrNull makes an out-of-range position, such as on an empty wheel, skip the
            // callback while still dismissing.
            mobilePrefixList.getOrNull(wheelView.currentPosition)?.let { onSelectListener?.invoke("+" + it.mobilePrefix) }
            dismiss()
        }
    }

    fun showWithRequest(mView: BaseView) {
        RepositoryFactory.remote().account().getMobilePrefix()
            .subscribe(object : OnRequestObserver<ArrayList<MobilePrefixB>>(mView) {
                override fun onSucceed(result: ArrayList<MobilePrefixB>?): Boolean {
                    if (result != null) {
                        // addAll appends, so repeated calls on one instance accumulate entries; a
                        // null result never shows the dialog.
                        mobilePrefixList.addAll(result)
                        show(mView.context)
                    }
                    return true
                }
            })
    }

    override fun getTagName(): String {
        return "CountryCodeChooseDialog"
    }
}
