/*
 * Data holder extending BaseB for a published item. It bundles author, content, image lists, reply
 * fields and counters, with many int flags using 0 and 1. Every field is a plain mutable property
 * with a default, and postTimeStr is the only derived value, built from time and isModify.
 */
package com.pelvovel.repository.bean.me

import com.pelvovel.repository.bean.AttachInfoB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.universalib.ktx.second2AllFormat
import com.pelvovel.universalib.standard.BaseB

class PublishItemB : BaseB(){
    var photoUrl: String = ""
    var uid = 0
    var nickname: String? = null
    var time: Long = 0

    //0：代表管理员发布，1：代表编辑并发布，2：代表普通用户发布
    var type = 0

    //0：未编辑 1：已编辑
    var isModify = 0

    var attachStatus = 0
    var picStatus = 0
    var groupName: String? = null
    var content: String? = null
    var title: String = ""
    var smallPicList :ArrayList<String> = arrayListOf()
    var smallPicInfoList :ArrayList<PostItemB.ImageUrl> = arrayListOf()
    var picList: ArrayList<String> = arrayListOf()
    var comCnt = 0
    var replyCnt = 0
    var likeCnt = 0
    var replyUid = 0
    /**
     * isLike, isGood and isCollect default to null rather than 0, so an unset flag stays distinct
     * from an explicit 0.
     */
    var isLike: Int? = null
    var isGood: Int? = null
    var isCollect: Int? = null
    var isLong: Int = 0
    var replyPhotoUrl: String = ""
    var replyNickname: String? = null
    var replyContent: String? = null
    var replyStatus = 0
    var replyPicStatus = 0
    var rPicList: ArrayList<String> = arrayListOf()
    var likeLong = 0
    var comLong = 0
    var cid = 0
    var gid = 0
    var canTop = 0 // 是否允许置顶 0-否 1-是
    var canGood = 0 // 是否允许加精 0-否 1-是
    var rSmallPicInfoList :ArrayList<PostItemB.ImageUrl> = arrayListOf()
    var soundUrl: String = ""
    // is sound feedback 0：否 1：是
    var isSound = 0
    // isLongText 0：否 1：是
    var isLongText = 0
    var soundTime = 0f
    var isPaid = 0
    var fee = 0f
    //notice attach url list
    var attachUrl: ArrayList<String> = arrayListOf()
    // isAnonymous mean me is anonymous 0：否 1：是
    var isAnonymous = 0

    var attachInfoList: ArrayList<AttachInfoB> = arrayListOf()

    /**
     * Recomputed on every read from time and isModify. With isModify 1 it yields the formatted
     * time followed by " 已编辑", while 0 or any other value yields the formatted time alone.
     */
    val postTimeStr get() = second2AllFormat(time) + if (isModify==1) " 已编辑" else ""
}
