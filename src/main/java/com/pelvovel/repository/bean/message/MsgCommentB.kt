/*
 * Holds one comment message as mutable properties on BaseB, with integer ids, a Long creation time
 * and nullable text fields.
 */
package com.pelvovel.repository.bean.message

import com.pelvovel.universalib.standard.BaseB

class MsgCommentB : BaseB() {
    var ccid: Int = 0
    var cid: Int = 0
    /**
     * content and picUrl default to null, while the nickname, photo url, group name and myContent
     * fields start as empty strings.
     */
    var content: String? = null
    var createTime: Long = 0
    var fromRole: Int = 0
    var fromUid: Int = 0
    var gid: Int = 0
    var isLongText: Int = 0
    var isProduct: Int = 0
    var ownerReadStatus: Int = 0
    var parentId: Int = 0
    var picUrl: String? = null
    var productId: Int = 0
    var readStatus: Int = 0
    var fromUserNickname = ""
    var fromUserPhotoUrl = ""
    var groupName = ""
    var myContent = ""

}
