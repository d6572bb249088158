/*
 * Version check bean holding version, url and remark strings, all empty by default.
 */
package com.pelvovel.repository.bean

import com.pelvovel.universalib.standard.BaseB

class CheckVersionB: BaseB() {
    var version     = ""
    var url         = ""
    var remark      = ""
}
