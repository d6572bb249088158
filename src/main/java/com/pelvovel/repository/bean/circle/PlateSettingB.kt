/*
 * Display setting for one plate, linked by plateId.
 */
package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

class PlateSettingB : BaseB() {
    var isShow = 0//是否展示(0:不展示,1:展示)
    var name: String? = null
    var plateId = 0
}
