/*
 * Holds the URLs used for sharing: the current image, a book URL and all image URLs.
 */
package com.pelvovel.repository.bean

import com.pelvovel.universalib.standard.BaseB

class ShareUrlBean : BaseB() {
    var url : String? = null // 当前图片地址
    var bookUrl: String? = null
    var allUrl: List<String>? = null // 所有图片地址
}
