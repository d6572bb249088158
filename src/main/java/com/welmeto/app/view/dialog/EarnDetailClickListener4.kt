/*
 * Reveals the earn-detail text and hides its open icon in target whenever a click arrives.
 */
package com.welmeto.app.view.dialog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.visible
import com.welmeto.app.R

internal class EarnDetailClickListener4(private val target: View
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Lookups use target, so which view was clicked makes no difference.
        val earnDetail: TextView = target.findViewById(R.id.tv_share_earn_detail)
        earnDetail.visible()
        val openEarnDetail: ImageView = target.findViewById(R.id.iv_open_earn_detail)
        openEarnDetail.gone()
    }
}
