/*
 * Shows a full-width, wrap-content popup with the default mask that lists two amounts. Each amount
 * is shown unchanged after its label and a ￥ sign, with no formatting done here.
 */
package com.welmeto.app.ui.popupwindow

import android.app.ActionBar
import android.content.Context
import android.view.LayoutInflater
import com.pelvovel.universalib.origin.view.BasePopupWindow
import com.welmeto.app.R
import kotlinx.android.synthetic.main.popupwindow_frozen_price_detail.view.*

class FrozenPriceDetailPopupWindow(context: Context, val circlePrice: String, val productPrice: String) : BasePopupWindow(context) {

    init {

        setUseDefaultMask(true)

        height = ActionBar.LayoutParams.WRAP_CONTENT

        width = ActionBar.LayoutParams.MATCH_PARENT

        contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_frozen_price_detail, null)

        with(contentView) {

            tv_circle_price.text = "入圈金额:￥$circlePrice"

            tv_product_price.text = "电商金额:￥$productPrice"
        }
    }
}
