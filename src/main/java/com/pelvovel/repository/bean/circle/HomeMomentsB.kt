/*
 * Holds a page of post items and a Long value newDynamic, with paging data.
 */
package com.pelvovel.repository.bean.circle

import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.repository.bean.post.PostListB
import com.pelvovel.universalib.standard.BaseB

class HomeMomentsB : BaseB() {
    var newDynamic: Long = 0
    var list: List<PostItemB>? = null

    /**
     * Typed as PostListB.PageBean rather than the nested PageBean declared below.
     */
    val page: PostListB.PageBean? = null

    class PageBean {
        var current_page: Int = 0
        var per_page: Int = 0
        var total_count: Int = 0
        var total_page: Int = 0
    }
}
