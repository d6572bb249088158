/*
 * Holds one wallet bill entry as mutable properties on BaseB, each starting with a fixed default
 * value.
 */
package com.pelvovel.repository.bean.me

import com.pelvovel.universalib.standard.BaseB

class WalletBillItemB : BaseB() {
    var amount = 0.0
    var groupName = ""
    var nickname = ""
    var purpose = 9
    /**
     * sid is the only field with a negative default, -1.
     */
    var sid = -1
    var status = 1
    var time: Long = 0
    var type = 1
    var message = ""
    var typeName = ""
    var nature = 1
    var profitSharing = 0
}
