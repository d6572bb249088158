/*
 * Holds a nullable list of CircleItemB plus fields about group creation and joining.
 */
package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

class CircleListResultB : BaseB() {
    var list: List<CircleItemB>? = null
    var canCreateGroup: String? = null
    var applyJoinFlag = 0
}
