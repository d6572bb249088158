/*
 * Holds a post list header's sort type and post count, without extending BaseB.
 */
package com.welmeto.app.backend.bean

class PostListHeaderB {
    var indexSortType: Int = 0
    var postCnt: String = ""

}
