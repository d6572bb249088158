package com.pelvovel.repository.bean.post

import com.pelvovel.repository.bean.AttachInfoB
import com.pelvovel.universalib.standard.BaseB

/**
 * Share payload for a post; every field has a default, so a field absent from the source data
 * stays 0, "", -1, null or an empty list.
 */
class Post2ShareB : BaseB() {

    class TopicInfo : BaseB() {
        var id = 0    //话题id
        var name = ""  //话题名
    }

    var cid = 0         //帖子id
        /**
         * The setter is private, so outside this class the id can only be read.
         */
        private set
    val nickname = ""
    var uid = 0         //用户id
        private set
    val photoUrl = ""
    var type = 0            //帖子类型
        private set
    val content = ""
    val smallPicList = ArrayList<String>()  //图片资源列表
    val smallPicInfoList = ArrayList<PostItemB.ImageUrl>()//新版图片信息列表
    val attachUrl = ArrayList<String>()       //附件资源
    var time = 0L           //发帖时间
    var likeCnt = 0         //点赞数
        private set
    /**
     * -1 is the default here, set apart from the 0 used by the other ids.
     */
    val replyUid = -1         //回复用户id
    val replyNickname = ""
    var replyCnt = 0        //回复数量
    val replyPhotoUrl = ""
    val replyContent = ""

    val buttonDesc = ""
    var userRole = -1       //用户在社群里面的角色
    /**
     * Nullable, unlike the other flags, so "not set" (null) stays distinct from 0, unencrypted.
     */
    var attachStatus: Int? = null    //是否加密 1加密；0未加密
        private set
    var picStatus = 0     //帖子图片是否隐藏 0：未隐藏 1：隐藏
        private set
    var replyStatus = 0    //评论是否隐藏 0：未隐藏 1：隐藏
    var replyPicStatus = 0 //评论图片是否隐藏 0：未隐藏 1：隐藏
    var headerUrl: String = ""  //群组头像
    var intro: String = ""      //群组简介
    var groupName: String = ""      //群组名称
    var memberCnt = 0       //群组人数
    var isPromptExpire: Int = 0       //判断是否是续费吧按钮 1:是 0:否
    var groupCreateTime: Long = 0       //发群时间
    var groupCreateUserName: String = ""      //发群人
    var groupFee: Double = 0.0      //入群费用
    var groupRenewFee: Double = 0.0      //续费费用
    var groupType: Int = 0      //群类型
    var groupFeeType: Int = 0      //续费类型
    var gid = 0      //群组id
    var banShare = 0    //0未禁止分享群资料1已禁止分享群资料
    var rSmallPicInfoList: ArrayList<PostItemB.ImageUrl> =
        ArrayList()
    var rPicList: ArrayList<String> = ArrayList()
    var attachInfoList: ArrayList<AttachInfoB> = ArrayList()
    var isDel: Int = 0   //是否被删除 0正常 1删除
    var guidance = ""   //群组导言
    var isAll: Int = 0   //是否开启全员禁言功能 1是 0否
    var title: String = "" // 分享的群的群topic
    var isLongText = 0 // 是否是长文本 1是0否
    /**
     * Null when the post carries no topic.
     */
    var topicInfo: TopicInfo? = null // topic信息


}
