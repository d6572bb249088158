/*
 * Data holder extending BaseB with one nullable ref string, null until assigned.
 */
package com.pelvovel.repository.bean.me

import com.pelvovel.universalib.standard.BaseB

class BindBankcardPhonecodeB : BaseB() {
    var ref: String? = null
}
