/*
 * Publish request gathering ids, type, text, fee, pictures, attachments and flags; unset nullable
 * fields stay null.
 */
package com.pelvovel.repository.bean.request

import com.pelvovel.universalib.standard.BaseB

class PublishRequestB : BaseB() {
    var gid: String? = null
    var toUid: Int? = null
    var type: Int? = null // 发帖类型
    var title: String? = null
    var content: String? = null
    var isNotice = 0 // 1 公告 0 非公告
    var fee: Int? = null
    var forwardId: Int? = null
    var picList: ArrayList<String>? = null
    var attachList: ArrayList<String>? = null
    var picInfoList: ArrayList<PicInfoB>? = null
    var from: Int? = 1
    var isPersonal = 0 // 是否个人帖子  0:否,1:是
    var isAnonymous: Int? = null
    /**
     * Copies from's value once at construction, so it starts as 1; changing from later doesn't
     * update it.
     */
    var plateId: Int? = from
    var openReward: Int? = 0 // 打赏选项： 1：开启；0：关闭
    /**
     * Takes openReward's starting value, 0, at construction; the two fields are independent
     * afterwards.
     */
    var isLongText: Int? = openReward
    var isPaid: Int? = null

    var jisuApp = 1

    var guidance : String? = null
}
