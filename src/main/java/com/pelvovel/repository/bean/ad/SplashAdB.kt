/*
 * Describes one launch-screen ad.
 */
package com.pelvovel.repository.bean.ad

import com.pelvovel.universalib.standard.BaseB

/**
 * 启动广告
 */
class SplashAdB : BaseB() {

    var name: String = ""

    /**
     * Both id and deadline default to -1 rather than zero.
     */
    var id: Int = -1

    var url: String = ""

    var deadline: Long = -1

    var type: String = ""

    var link: String = ""
}
