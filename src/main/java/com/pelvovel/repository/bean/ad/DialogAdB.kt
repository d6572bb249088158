package com.pelvovel.repository.bean.ad

import com.pelvovel.universalib.standard.BaseB

/**
 * Home dialog ad; adInfo is null when there is none.
 */
class DialogAdB : BaseB() {
    var adInfo: AdInfoBean? = null

    class AdInfoBean : BaseB() {
        var id = 0
        var picUrl: String? = null
        var link: String? = null
    }
}
