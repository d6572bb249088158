package com.pelvovel.repository.bean

import com.pelvovel.universalib.standard.BaseB

/**
 * A group of report reasons: options maps each reason code (as a string) to its label.
 */
class ReportItemB : BaseB() {
    var options: Map<String, String>? = null
}
