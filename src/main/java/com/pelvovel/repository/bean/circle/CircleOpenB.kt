/*
 * Carries a single nullable URL string, null until assigned.
 */
package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

class CircleOpenB : BaseB() {
    var thirdpartyUrl: String? = null
}
