/*
 * Carries refreshed circle and book lists, reusing DiscoverRecommendB's book type; either may be
 * null.
 */
package com.pelvovel.repository.bean.discover

import com.pelvovel.universalib.standard.BaseB

class DiscoverRefreshB : BaseB() {

    /**
     * 圈子列表
     */
    var group_list: ArrayList<DiscoverCircleB>? = null

    /**
     * 书籍列表
     */
    var bookList: ArrayList<DiscoverRecommendB.BookListB>? = null

}
