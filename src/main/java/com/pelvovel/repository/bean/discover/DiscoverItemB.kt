/*
 * Holds one entry of the discover feed: a post with its poster, counts and circle, plus an
 * isAdItem flag and the adId, title, businessName and linkUrl fields, which default to empty.
 */
package com.pelvovel.repository.bean.discover

import com.pelvovel.universalib.standard.BaseB

/**
 * 发现页帖子实体
 */
class DiscoverItemB : BaseB() {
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
     * 阅读数
     */
    var readCnt: Int = 0

    /**
     * 点赞数
     */
    var likeCnt: Int = 0

    /**
     * 用户昵称
     */
    var nickname: String = ""

    /**
     * 发帖人头像
     */
    var picUrl: String = ""

    /**
     * Nullable here, unlike DiscoverDetailB.type, though it starts at 0.
     */
    var type: Int? = 0

    /**
     * 帖子是否上交附件
     */
    var attachStatus: Int = 0
    /**
     * A single address string, whereas DiscoverDetailB keeps a list of attachment addresses.
     */
    var attachUrl: String = ""

    /**
     * 帖子是否上传图片
     */
    var picStatus: Int = 0

    /**
     * 发帖人角色 0普通 1管理员 2圈主
     */
    var userRole: Int = 0

    /**
     * 圈子名称
     */
    var groupName: String = ""

    /**
     * 圈子头像
     */
    var groupHeaderUrl: String = ""

    /**
     * 圈子ID
     */
    var gid: Int = 0

    /**
     * 是否解读到期 0没到期 1到期
     */
    var isExpire: Int = 0

    /**
     * Defaults to false, so an entry counts as a plain post unless this is set.
     */
    var isAdItem: Boolean = false
    var adId: String = ""
    var title: String = ""
    var businessName: String = ""
    var linkUrl: String = ""
}
