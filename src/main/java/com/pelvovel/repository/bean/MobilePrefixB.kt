/*
 * Pairs a country with its mobile prefix, both empty by default.
 */
package com.pelvovel.repository.bean

import com.pelvovel.universalib.standard.BaseB

class MobilePrefixB : BaseB() {
    var country = ""
    var mobilePrefix = ""
}
