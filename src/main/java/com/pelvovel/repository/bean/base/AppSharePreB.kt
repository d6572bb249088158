/*
 * Holds app-wide flags and timestamps. The three first-visit flags start true, the other flags
 * start false, and the two times and the list style start at zero.
 */
package com.pelvovel.repository.bean.base

import com.pelvovel.universalib.standard.BaseB

class AppSharePreB : BaseB() {

    /**
     * 回答页面第一次进入标志
     */
    var isFirstToAskPage = true
    /**
     * 圈子分类第一次进入标志
     */
    var isFirstToCircleClass = true
    /**
     * 圈子列表第一次进入标志
     */
    var isFirstToCircleList = true
    /**
     * 是否第一次选择回答的悬赏类型
     */
    var isKnowPostType = false
    /**
     * 最后一次绑定手机成功的时间
     */
    var bindPhoneTime = 0L

    /**
     * 首页点击检查标志
     */
    var isCheckMainClick = false
    /**
     * 是否简洁模式(true Simple,false Complex)
     */
    var isDiscoverSimpleMode = false
    /**
     * 最后清理缓存的时间
     */
    var clearCacheTime = 0L
    /**
     *圈子列表显示样式
     */
    var circleShowStyle = 0
}
