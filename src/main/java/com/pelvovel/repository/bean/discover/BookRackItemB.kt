package com.pelvovel.repository.bean.discover

import com.pelvovel.universalib.standard.BaseB

/**
 * One book on the user's shelf.
 */
class BookRackItemB : BaseB() {
    var bookId: String = ""
    var title: String? = null
    var cover: String? = null
    var author: String? = null
    var chapterCnt: String? = null
    var gainType = 0
    var isFinish = 0
    var url: String? = null
}
