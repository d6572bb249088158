/*
 * Holds three integer flags starting at zero and isExpire, a string starting at "0".
 */
package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

class CircleInCheckB : BaseB() {

    var viewAll = 0
    var isProduct = 0
    var isLongText = 0
    var isExpire:String = "0"
}
