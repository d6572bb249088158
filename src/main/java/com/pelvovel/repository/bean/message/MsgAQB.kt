/*
 * Holds one message as mutable properties on BaseB, with text and picture fields paired as content
 * and picList alongside replyContent and replyPicList.
 */
package com.pelvovel.repository.bean.message

import com.pelvovel.universalib.standard.BaseB

class MsgAQB : BaseB() {
    var isSound = 0
    var soundTime = 0
    var soundUrl = ""
    var cid = 0
    /**
     * content, groupName, replyContent and both picture lists default to null, unlike the other
     * strings, which start empty.
     */
    var content: String? = null
    var createTime: Long = 0
    var fee = 0
    var fromUid = 0
    var fromUserNickname: String = ""
    var fromUserPhotoUrl = ""
    var gid = 0
    var groupName: String? = null
    var isAnonymous = 0
    var isExpire = 0
    var picList: List<String>? = null
    var isPaid = 0
    var picStatus = 0
    var replyStatus = 0
    var readStatus = 0
    var replyPicList: List<String>? = null
    var role = 0
    var type = 0
    var searchContent = ""
    var isPersonal = 0
    var replyContent: String? = null
    var replyPicStatus = 0
}
