/*
 * Carries one page of posts with its paging counters; page and list are read-only outside this
 * class.
 */
package com.pelvovel.repository.bean.post

import com.pelvovel.universalib.standard.BaseB

class PostListB : BaseB() {
    var page: PageBean? = null
        private set
    var list: List<PostItemB>? = null
        private set

    class PageBean {
        var total_page = 0
        var total_count = 0
        var per_page = 0
        var current_page = 0
    }
}
