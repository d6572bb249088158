/*
 * Holds a member list with paging data and two counts, each starting at zero or null until
 * assigned.
 */
package com.pelvovel.repository.bean.circle

import com.pelvovel.repository.bean.CircleMemberB
import com.pelvovel.universalib.standard.BaseB

class CircleMemberListB : BaseB() {
    var blackCnt: Int = 0
    var noRenewalsCnt: Int = 0
    var list: List<CircleMemberB>? = null
    var page: PageBean? = null

    class PageBean {
        var current_page: Int = 0
        var per_page: Int = 0
        var total_page: Int = 0
        var total_count: Int = 0
    }
}
