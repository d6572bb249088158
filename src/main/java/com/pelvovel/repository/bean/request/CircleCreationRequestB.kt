/*
 * Circle creation request: header, name, intro, colors, fee settings and pictures; type starts as
 * FREE's code.
 */
package com.pelvovel.repository.bean.request

import com.pelvovel.universalib.standard.BaseB
import java.io.Serializable

class CircleCreationRequestB : BaseB() {
    var headerUrl: String? = null
    var name: String? = null
    var type: Int = TYPE.FREE.code
    var intro: String? = null
    var color: String? = null
    var fee: Double? = null
    var feeType: Int? = null
    var bgColor: String = ""
    var remark: String? = null
    /**
     * Starts as an empty list, not null, so items can be added directly.
     */
    var picList: ArrayList<String>? = ArrayList<String>()

    enum class TYPE(val code: Int) : Serializable {
        FREE(0),
        PAY(1)
    }

    /**
     * Send code, not ordinal: they differ, e.g. QUARTER_FEE has ordinal 0 but code 3.
     */
    enum class PaymentType(val code: Int) : Serializable {
        QUARTER_FEE(3),
        MONTH_FEE(2),
        YEAR_FEE(1),
        PERMANENT_FEE(0)
    }
}
