package com.pelvovel.repository.bean.discover

import com.pelvovel.universalib.standard.BaseB

/**
 * Recommendation page payload; every list is nullable, so a missing list stays null rather than
 * empty.
 */
class DiscoverRecommendB : BaseB() {

    /**
     * 书籍列表
     */
    var bookList: List<BookListB>? = null

    /**
     * 圈子列表
     */
    var group_list: List<DiscoverCircleB>? = null

    /**
     * 帖子主体
     */
    var content_list: List<DiscoverItemB>? = null

    /**
     * 是否有更多圈子 0没有 1有
     */
    var moreGroup: Int = 0

    /**
     * 是否有更多书籍 0没有 1有
     */
    var moreBook: Int = 0

    /**
     * Banner entries shown with the recommendations; may be null.
     */
    var banner_list: List<BannerB>? = null

    /**
     * Book entry, also reused by the refresh payload.
     */
    class BookListB : BaseB() {

        /**
         * 书籍ID
         */
        var bookId: String = ""

        /**
         * 书籍封面
         */
        var cover: String = ""

        /**
         * 书籍名称
         */
        var title: String = ""

        /**
         * 书籍简介
         */
        var intro: String = ""

        /**
         * 作者名称
         */
        var author: String = ""

        /**
         * 备注:跳转类型 0阅读页 1详情页
         */
        var openActivity: Int = 0

    }

    /**
     * openType decides how link is opened, from 0 internal to 4 book reading.
     */
    class BannerB: BaseB() {
        // title
        var name: String = ""
        // 链接
        var link: String = ""
        // 图片地址
        var imgUrl: String = ""
        // 跳转类型 0内部链接 1外部链接 2群组链接 3图书详情 4图书阅读
        var openType: Int = 0
    }
}
