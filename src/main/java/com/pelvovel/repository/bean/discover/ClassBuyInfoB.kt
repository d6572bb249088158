/*
 * Holds the book offered for a class purchase, the purchase notes and an assistId. bookInfo and
 * notesToBuy start null, and only bookId inside BookInfoBean is non-null.
 */
package com.pelvovel.repository.bean.discover

import com.pelvovel.universalib.standard.BaseB

//购买组班的书籍信息
class ClassBuyInfoB : BaseB() {
    var bookInfo: BookInfoBean? = null
    var notesToBuy: List<String>? = null
    var assistId = 0

    class BookInfoBean {
        var bookId = ""
        var author: String? = null
        var cover: String? = null
        var discount: String? = null
        var price: String? = null
        var readUserCnt = 0
        var title: String? = null
    }
}
