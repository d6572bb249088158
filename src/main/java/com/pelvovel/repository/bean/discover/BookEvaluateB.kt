package com.pelvovel.repository.bean.discover

import com.pelvovel.universalib.standard.BaseB

/**
 * One review of a book; isLike is 1 when the current user liked it.
 */
class BookEvaluateB : BaseB() {
    var bookComId = 0
    var content: String? = null
    var nickname: String? = null
    var photoUrl: String? = null
    /**
     * Seconds.
     */
    var time: Long = 0
    var isLike = 0
    var likeCnt = 0
}
