/*
 * Holds overall member and revenue totals as strings plus two lists of named rows, each giving
 * figures for yesterday, seven days and thirty days.
 */
package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

class CircleStatisticsB : BaseB() {
    var totalMember: String = ""
    var totalRevenue: String = ""
    var memberStat: List<MemberStatBean>? = null
    var revenueStat: List<RevenueStatBean>? = null

    /**
     * One named row of member figures; RevenueStatBean below has the same shape.
     */
    class MemberStatBean {
        var name: String = ""
        var yesterday: String = ""
        var lastSevenDays: String = ""
        var lastThirtyDays: String = ""
    }

    class RevenueStatBean {
        var name: String = ""
        var yesterday: String = ""
        var lastSevenDays: String = ""
        var lastThirtyDays: String = ""
    }
}
