/*
 * ClickableSpan base that applies colorDye only when nonzero and skips the default link color and
 * underline.
 */
package com.pelvovel.universalib.ktx

import android.text.TextPaint
import android.text.style.ClickableSpan

/**
 * ClickableSpan统一放法，用来判断是否要修改颜色
 */
abstract class BaseClickSpan(var colorDye: Int) : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        if (colorDye != 0) {
            ds.color = colorDye
        }
    }
}
