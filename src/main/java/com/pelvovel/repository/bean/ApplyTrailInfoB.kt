package com.pelvovel.repository.bean

class ApplyTrailInfoB {
    var removeTrialIntro:String? = null// 移除广告说明
    var status =0//状态 0，未申请，1已申请，2已免广告
}
