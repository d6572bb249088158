/*
 * Bean with display and cnt integers defaulting to 0 and an empty fee string.
 */
package com.pelvovel.repository.bean

import com.pelvovel.universalib.standard.BaseB

class CheckKickOutB: BaseB() {
    var display:Int = 0
    var fee:String = ""
    var cnt:Int = 0
}
