package com.pelvovel.repository.bean.discover

import com.pelvovel.universalib.standard.BaseB

/**
 * 反馈详情
 */
class FeedBackMenuB : BaseB() {

    /**
     * 主键id
     */
    var key: String = ""

    /**
     * 主键名称
     */
    var name: String = ""

    /**
     * 类型id  key 为 value的列表
     */
    var options: Map<String, String> = mapOf()

    /**
     * 选项个数
     */
    var size: Int = 0
}
