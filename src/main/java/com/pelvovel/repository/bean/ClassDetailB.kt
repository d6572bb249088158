/*
 * Describes one book with its title, cover, price and access state, its authors, a menu tree whose
 * entries nest through subMenu, and its linked groups and comments. The authorStr getter joins the
 * author nicknames into one display string.
 */
package com.pelvovel.repository.bean

import com.pelvovel.universalib.standard.BaseB

class ClassDetailB : BaseB() {
    var title : String? = null
    var cover : String? = null
    var intro : String? = null
    var authorList: ArrayList<AuthorListBean>? = null
    var price: String = ""
    var gainType = 0//0免费 1付费 2永久
    var gainStatus = 0//0未加入 1已加入
    var readUserCnt = 0 // 阅读数

    var bookId: String = ""
    var bookMenu: ArrayList<BookMenuBean>? = null
    var canAssist = 0 // 是否可助力
    var canTrialRead = 0 // 是否可免费试读
    var groupList: ArrayList<GroupListBean>? = null
    var openActivity = 0
    var bookComList: ArrayList<BookComListBean>? = null

    /**
     * Builds the string by appending each nickname plus the separator, then trimming the last
     * separator. For example, nicknames A and B give A、B, and a null or empty list gives an empty
     * string.
     */
    val authorStr: String
        get() {
            var str = ""
            if (authorList?.size ?: 0 > 0) {
                authorList?.forEach {
                    str += (it.nickname + "、")
                }
                // The size check guarantees at least one trailing separator here, so removing one
                // character never cuts into a nickname.
                str = str.substring(0, str.length - 1)
            }
            return str
        }

    class BookMenuBean : BaseB() {
        var chapterName = ""
        var type = 0// 0 普通文件夹 1 章节
        var trialRead = 0
        var subMenu: List<BookMenuBean> = arrayListOf()
    }

    class AuthorListBean : BaseB() {
        var photo : String? = null
        var intro : String? = null
        var nickname : String? = null
    }

    class GroupListBean : BaseB() {
        var gid = 0
        var memberCnt: String? = null
        var intro: String? = null
        var header: String? = null
        var name: String? = null
    }

    class BookComListBean : BaseB() {
        var isLike = 0// 0未点赞 1已点赞
        var bookComId = 0
        var uid = 0
        var photoUrl: String? = null
        var nickname: String? = null
        var time = 0L
        var content: String? = null
        var likeCnt = 0
    }
}
