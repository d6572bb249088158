/*
 * Holds a nullable list of price amounts plus one flag and one count.
 */
package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

class CashAskPriceB : BaseB() {

    var list: List<PriceB>? = null
    var forcerReceiveQuestion = false
    var freeCntLimit = 0

    /**
     * Each entry carries only a float amount, which starts at zero.
     */
    class PriceB {
        var amount = 0f
    }
}
