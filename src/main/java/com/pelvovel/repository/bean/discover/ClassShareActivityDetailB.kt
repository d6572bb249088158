package com.pelvovel.repository.bean.discover

import com.pelvovel.universalib.standard.BaseB

/**
 * Share-to-unlock page of a book: the book, and who has helped so far.
 */
class ClassShareActivityDetailB : BaseB() {
    var bookInfo: BookBasicInfoB? = null
    var assistInfo: AssistInfoBean? = null
    var bookIntro: String? = null

    class AssistInfoBean : BaseB() {
        /**
         * State of the page's main button.
         */
        var button = 0
        var promoter: UserBean? = null
        var userList: ArrayList<UserBean>? = null
    }

    class UserBean : BaseB() {
        var nickname: String? = null
        var photo: String? = null
    }
}
