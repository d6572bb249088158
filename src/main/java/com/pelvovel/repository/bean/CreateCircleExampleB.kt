/*
 * Carries a single URL returned for a circle-creation example.
 */
package com.pelvovel.repository.bean

import com.pelvovel.universalib.standard.BaseB

class CreateCircleExampleB : BaseB() {
    var url: String = ""
}
