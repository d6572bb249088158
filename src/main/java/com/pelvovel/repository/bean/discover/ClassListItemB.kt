package com.pelvovel.repository.bean.discover

import com.pelvovel.universalib.standard.BaseB

class ClassListItemB : BaseB() {
    var bookId: String = ""
    var title: String? = null
    var cover: String? = null
    var intro: String? = null
    var author: String? = null
    var openActivity = 0
}
