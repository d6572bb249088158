/*
 * Carries an article edit as mostly nullable fields, so unset values stay null rather than
 * defaulting.
 */
package com.pelvovel.repository.bean.post

import com.pelvovel.repository.bean.request.PicInfoB
import com.pelvovel.universalib.standard.BaseB

import java.util.ArrayList

class EditArticleRequestB : BaseB() {
    var content: String? = null //文章描述
    var guidance: String? = null//导读内容
    var picList: ArrayList<String>? = null //大图列表
    var picInfoList: ArrayList<PicInfoB>? = null //大图信息(picList和picInfoList长度一致)
    var cid: String? = null //所属分类
    var title: String? = null //文章标题
    /**
     * A plain Int, so an unset flag reads as 0 rather than null.
     */
    var openReward: Int = 0 //是否允许打赏
    var gid: String? = null
}
