/*
 * Holds a post's existing content for editing. Text fields default to empty strings, and numeric
 * flags default to 0, except plateId, which starts at 1. The picture lists, attachment lists,
 * topic and forwarded content are nullable.
 */
package com.pelvovel.repository.bean.post

import com.pelvovel.repository.bean.AttachInfoB
import com.pelvovel.universalib.standard.BaseB

import java.util.ArrayList

/**
 * 原始数据
 */
class EditPostOringinB : BaseB() {
    var content: String = ""
    var title: String = ""
    var gid: Int = 0
    var cid: Int = 0
    var plateId: Int = 1 //所属板块
    var guidance: String = ""
    var isLongText: Int = 0 //是否是伪长文
    var openReward: Int = 0 //是否开启打赏
    var picStatus: Int = 0 //普通图片状态
    var attachStatus: Int = 0 //附件状态
    var productId: Int = 0 //所选商品pid
    var topic: String? = null //参与的话题

    /**
     * Each entry pairs a URL with its long-picture flag.
     */
    var smallPicList: ArrayList<SmallPicItemB>? = null //缩略图
    var bigPicList: ArrayList<String>? = null //大图地址
    var bigPicInfoList: ArrayList<BigPicInfoB>? = null //大图信息

    var attachList: ArrayList<String>? = null //附件地址
    var attachInfoList: ArrayList<AttachInfoB>? = null //附件信息

    var forwardContentInfo: ForwardDetailB? = null

    /**
     * Has the same two fields as BigPicInfoB, and isLongPic defaults to 0.
     */
    class SmallPicItemB : BaseB() {
        var url = ""
        var isLongPic = 0
    }

    class BigPicInfoB : BaseB() {
        var url = ""
        var isLongPic = 0
    }
}
