package com.pelvovel.repository.bean

import com.pelvovel.universalib.standard.BaseB

import java.io.Serializable

/**
 * Fonts the reader can download.
 */
class FontTypeListB : BaseB() {
    var fontList: ArrayList<FontListBean>? = null

    class FontListBean : Serializable {
        /**
         * 0 stands for the built-in default font.
         */
        var id = 0
        var title: String? = null
        var url: String? = null
        var size: String? = null
    }
}
