/*
 * Book download bean holding a book url and a cover, both empty by default.
 */
package com.pelvovel.repository.bean

import com.pelvovel.universalib.standard.BaseB

class BookDownloadB: BaseB() {
    var bookUrl     = ""
    var cover       = ""
}
