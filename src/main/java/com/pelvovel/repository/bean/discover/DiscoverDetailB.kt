/*
 * Holds the data for one post's detail view: the post text and images, its poster, the circle it
 * belongs to with that circle's fees and membership, a reply with its author, a topic and
 * attachments. Integer flags and counts default to 0, strings to empty and lists to empty, except
 * readCnt, replyPhotoUrl, topicInfo and the smallPicList backing field, which start as null. The
 * only computed value is smallPicList, which falls back to smallPicInfoList when unset.
 */
package com.pelvovel.repository.bean.discover

import com.pelvovel.repository.bean.AttachInfoB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.universalib.standard.BaseB

/**
 * 帖子详情
 */
class DiscoverDetailB : BaseB() {

    /**
     * 帖子ID
     */
    var cid: Int = 0

    /**
     * 0短 1长
     */
    var isLongText: Int = 0

    /**
     * 帖子主体
     */
    var content: String = ""

    /**
     * 当前圈子角色 0没人 1成员 2圈主
     */
    var role: Int = 0

    /**
     * 用户头像
     */
    var headerUrl: String = ""

    var type: Int = 0

    /**
     * 发帖用户ID
     */
    var uid: Int = 0

    /**
     * 圈子ID
     */
    var gid: Int = 0

    /**
     * 阅读数
     */
    var readCnt: String? = null

    /**
     * 点赞数
     */
    var likeCnt: Int = 0

    /**
     * 圈子成员数
     */
    var memberCnt: Int = 0

    var isOpen: Int = 0

    /**
     * 回复数
     */
    var replyCnt: Int = 0

    /**
     * 用户UID
     */
    var replyUid: Int = 0

    /**
     * 用户头像
     */
    var photoUrl: String = ""

    /**
     * 评价状态: 0不可回复 1可回复
     */
    var replyStatus: Int = 0

    /**
     * 回复内容
     */
    var replyContent: String = ""

    /**
     * 昵称
     */
    var replyNickname: String = ""
    /**
     * Nullable, unlike photoUrl, so it stays null rather than empty until a value is set.
     */
    var replyPhotoUrl: String? = null

    var replyRole: Int = 0

    /**
     * 帖子主题
     */
    var title: String = ""

    /**
     * 用户角色: -1非成员 0普通成员 1管理员 2圈主
     */
    var userRole: Int = -1

    /**
     * Nested type held by topicInfo, which is null when the post carries no topic.
     */
    class TopicInfo : BaseB() {
        /**
         * 话题id
         */
        var id: Int = 0

        /**
         * 话题名称
         */
        var name: String = ""
    }

    /**
     * 创建圈子时间
     */
    var groupCreateTime: Long = 0

    /**
     * 现成收费 0免费 1收费
     */
    var groupFeeType: Int = 0

    /**
     * 圈子名称
     */
    var groupName: String = ""

    /**
     * 圈主姓名
     */
    var groupCreateUserName: String = ""

    /**
     * 圈子简介
     */
    var intro: String = ""

    /**
     * 群组费用
     */
    var groupFee: Double = 0.0

    /**
     * 续费费用
     */
    var groupRenewFee: Double = 0.0

    /**
     * 是否删除
     */
    var isDel: Int = 0

    /**
     * 昵称
     */
    var nickname: String = ""

    /**
     * 是否解读到期
     */
    var isExpire: Int = 0

    /**
     * 圈子类型 0 收费1 免费
     */
    var groupType: Int = 0

    /**
     * 引导语
     */
    var guidance: String = ""

    /**
     * 帖子是否关联挂卖附件
     */
    var attachStatus: Int = 0

    /**
     * 帖子是否上传图片
     */
    var picStatus: Int = 0

    /**
     * 帖子发布时间
     */
    var time: Long = 0

    /**
     * 话题
     */
    var topicInfo: TopicInfo? = null

    /**
     * 大图列表
     */
    var bigPicList: ArrayList<String> = arrayListOf()

    /**
     * 小图列表
     */
    var smallPicInfoList: ArrayList<PostItemB.ImageUrl> = arrayListOf()

    // 未设置时由 smallPicInfoList 的地址生成
    var smallPicList: ArrayList<String>? = null
        get() {
            // Reads the backing field, which stays null until the property is assigned.
            var list = field
            // When unset, the list is built anew on each read and never stored back, so it always
            // reflects the current smallPicInfoList and edits to the returned list are not kept.
            if (list == null) {
                list = arrayListOf()
                // Copies each entry's url in order; for two entries with urls "a" and "b" the
                // result is ["a", "b"], and an empty smallPicInfoList yields an empty list rather
                // than null. The !! is needed because a var captured in a lambda gets no smart
                // cast.
                smallPicInfoList.forEach { url ->
                    list!!.add(url.url)
                }
            }
            // Returns either the assigned list itself or the freshly built one.
            return list
        }


    /**
     * 附件地址列表
     */
    var attachUrl: ArrayList<String> = arrayListOf()

    /**
     * 附件信息列表
     */
    var attachInfoList: ArrayList<AttachInfoB> = arrayListOf(
    )
}
