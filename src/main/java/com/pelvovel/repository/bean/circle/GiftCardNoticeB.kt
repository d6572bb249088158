/*
 * Wraps a nullable list of strings, null until assigned.
 */
package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

class GiftCardNoticeB : BaseB() {
    var list: List<String>? = null
}
