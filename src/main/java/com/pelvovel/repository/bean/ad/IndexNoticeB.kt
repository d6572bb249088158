package com.pelvovel.repository.bean.ad

import com.pelvovel.universalib.standard.BaseB

/**
 * Home notice shown as a dialog; shown only when title and content are both present.
 */
class IndexNoticeB : BaseB() {
    var id = 0
    var title: String? = null
    var content: String? = null
}
