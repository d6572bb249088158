/*
 * Holds a status string that starts as "0", plus two text fields.
 */
package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

class CircleCreateValidateB : BaseB() {

    var status = "0"
    var statusName: String = ""
    var needMaterial = ""
}
