/*
 * App settings bean, in which fontSize defaults to 1.
 */
package com.pelvovel.repository.bean

import com.pelvovel.universalib.standard.BaseB

class AppSettingB:BaseB() {
    var fontSize   = 1
}
