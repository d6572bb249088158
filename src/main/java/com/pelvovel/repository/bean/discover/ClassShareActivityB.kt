/*
 * Carries a single assistId, which defaults to 0.
 */
package com.pelvovel.repository.bean.discover

import com.pelvovel.universalib.standard.BaseB

//师生共读
class ClassShareActivityB : BaseB() {
    var assistId = 0
}
