package com.pelvovel.repository.bean

import com.pelvovel.universalib.standard.BaseB

/**
 *Used for在圈内搜：用户，内容
 */
class SearchInCircleB : BaseB() {
    /**
     * Without permission this flag stays 0; the lists below may be null.
     */
    var memberCanView = 0// 0无权限，1有权限
    var userList: List<MemeberListBean>? = null
    var contentList: List<ContentListBean>? = null

    class MemeberListBean : BaseB() {
        var aiAccountStatus = 0// 0未开启 1已开启
        var isPermanent = 0// 0临时 1永久
        /**
         * Stored in cents, so 1250 is 12.50.
         */
        var rechargeCount = 0L// 充值的钱,分为单位
        /**
         * -1 marks a missing UID.
         */
        var uid = -1//用户UID
        /**
         * Defaults to 3, an ordinary member, when the role is absent.
         */
        var role = 3// 0:圈主  1:管理员  2:副管理员 3:普通成员 4:体验成员
        var nickname: String = ""//用户昵称
        var photoUrl: String = ""//头像
        var joinTime = 0L//加入时间
    }

    class ContentListBean : BaseB() {
        /**
         * Fee is a float and defaults to 0.
         */
        var fee = 0f
        var picStatus = 0
        var attachStatus = 0
        var isSound = 0
        var nickname: String? = null//用户昵称
        var replyNickname = ""
        var replyContent = ""//回复
        var replyRole = 0// 回复者角色
        /**
         * Role of the author of the topic, not of the replier.
         */
        var role = 0// 0:圈主  1:管理员  2:副管理员 3:普通成员 4:体验成员 发主题者的角色
        var isGood = 0 //是否是加精内容  0:否  1:是
        var isLongText = 0 //0不是长文 1长文
        var type = 0 //0：帖子 1:文章2:直播 3：资料
        var cid = 0 //内容id
        var isPaid = 0//  0:否  1:是
        var time = 0L//发布时间
        var isProduct = 0  //0普通内容1商品
        var content: String? = null
        var searchResult: String = ""
        var soundUrl: String = ""//声音url地址
    }

}
