/*
 * Plain holder for an income amount and a payment amount, both strings.
 */
package com.pelvovel.repository.bean.wallet

import com.pelvovel.universalib.standard.BaseB

class IncomeDisbursementStatisticsB : BaseB() {
    //收入金额
    var income: String =""

    //支出金额
    var payment:String=""
}
