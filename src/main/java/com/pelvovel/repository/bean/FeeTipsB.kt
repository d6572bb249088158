/*
 * Holds fee tip text lines, color strings, and links that each pair content with a link.
 */
package com.pelvovel.repository.bean

import com.pelvovel.universalib.standard.BaseB

class FeeTipsB: BaseB() {
    var list:List<String>? = null
    var color:List<String>? = null
    var link:List<LinkBean>? = null

    class LinkBean: BaseB() {
        var content: String? = null
        var link: String? = null
    }
}
