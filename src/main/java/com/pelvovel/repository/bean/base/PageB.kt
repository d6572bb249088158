/*
 * Holds one page of backend results: a total count, paging details and a nullable list of items of
 * a non-null type T.
 */
package com.pelvovel.repository.bean.base

import com.pelvovel.repository.bean.post.PostListB
import com.pelvovel.universalib.standard.BaseB

/**
 *对后台包装结果
 */
class PageB<T:Any> : BaseB() {

    /**
     * page : {"total_count":15,"total_page":3,"current_page":1,"per_page":5}
     */
    var totalCount: Int = 0
    val page: PostListB.PageBean? = null
    var list: List<T>? = null

    /**
     * Its fields keep the backend's snake-case paging key names.
     */
    class PageBean {
        /**
         * total_count : 15
         * total_page : 3
         * current_page : 1
         * per_page : 5
         */
        var total_count: Int = 0
        var total_page: Int = 0
        var current_page: Int = 0
        var per_page: Int = 0
    }
}
