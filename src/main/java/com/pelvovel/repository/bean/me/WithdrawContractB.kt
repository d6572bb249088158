/*
 * Carries a single url string on BaseB, empty until assigned.
 */
package com.pelvovel.repository.bean.me

import com.pelvovel.universalib.standard.BaseB

class WithdrawContractB : BaseB() {
    var url =""
}
