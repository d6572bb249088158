package com.pelvovel.repository.bean.discover

import com.pelvovel.universalib.standard.BaseB

class BookBasicInfoB : BaseB() {
    var bookId: String = ""
    var title: String? = null
    var cover: String? = null
    var author: String? = null
    var intro: String? = null
    var readUserCnt = 0
    var bookUrl: String? = null
}
