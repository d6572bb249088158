/*
 * Comment request carrying nullable gid and cid, comId, text content and picture URLs.
 */
package com.pelvovel.repository.bean.request

import com.pelvovel.universalib.standard.BaseB

class CommentRequestB : BaseB() {
    var gid: Int? = null
    var cid: Int? = null
    var comId = 0
    var content = ""

    var picUrl = ""
    var localPicUrl = "" // 本地图片url
}
