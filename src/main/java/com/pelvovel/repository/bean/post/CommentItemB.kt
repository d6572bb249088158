package com.pelvovel.repository.bean.post

import com.pelvovel.universalib.standard.BaseB

class CommentItemB : BaseB() {

    var comId = 0//	 评论id
    var comParentId = 0//	 父评论id
    var fromUid = 0//	 消息来源用户uid
    var toUid = 0//	 消息接受用户uid
    var comTime: Long = 0//	 评论时间（毫秒）
    var comContent = ""//	 评论消息
    var fromPhotoUrl = ""//	 消息来源用户头像地址
    var comPicUrl: String? = null//	 评论附图
    var fromNickname: String? = null//	 消息来源用户昵称
    var toNickname: String? = null//	 消息接受用户昵称（可能为空）
    var isLike = 0//	 点赞状态
    var likeCnt = 0//	 评论点赞数量
    var subCommentCnt = 0//	 子评论数量
    /**
     * Three states drive the footer: 0 and 1 show up to three replies with a "more" link, -1 shows
     * no more.
     */
    var moreSubComment = 0//	方便页面刷新 0 不展最多3条出更多 1展最多三条出更多  -1 无更多
    var subComList: List<SubComListBean>? = null
    /**
     * Set only for top-level comments added locally, not for ones loaded from the list.
     */
    var isLocalAdd = false//是否是本地添加的一级评论
    /**
     * Toggled by hand because a diff-based refresh would restart the burst animation.
     */
    var needGoodAnim = false//点赞按钮是否需要执行动画（粒子爆炸)会影响刷新，所以这里不用diff只能手动控制。
    /**
     * Set on entry: 1 when the user is the article author, otherwise 2.
     */
    var fromRole = 1//是否是作者角色（对应文章作者) 进入的时候判断用户是不是文章作者，是的话传1不是传2
    /**
     * Read only when replying to a sub-comment.
     */
    var toRole = 1//是否是作者角色（对应文章作者) 该字段只有回复子评论的时候才取值
    var rechargeCount = 0
    var aiAccountStatus = 0//是否允许回复  1：可以回复 0：不可回复

    class SubComListBean : BaseB() {

        var comId = 0//	 评论id
        var nodeId = 0//	 文章节点id
        var comParentId = 0//	 父评论id
        var fromUid = 0//	 消息来源用户uid
        var toUid = 0//	 消息接受用户uid
        var comTime = 0L//	 评论时间（毫秒）
        var comContent = ""//	 评论消息
        var comPicUrl = ""//	 评论附图
        var fromNickname = ""//	 消息来源用户昵称
        var fromPhotoUrl = ""//	 消息来源用户头像地址
        var toNickname = ""//	 消息接受用户昵称（可能为空）
        /**
         * Unlike the parent comment, these default to 1 rather than 0.
         */
        var isLike = 1//	 点赞状态
        var likeCnt = 1//	 评论点赞数量
        var needGoodAnim = false//点赞按钮是否需要执行动画（粒子爆炸)会影响刷新，所以这里不用diff只能手动控制。
        var fromRole = 1//是否是作者角色（对应文章作者) 进入的时候判断用户是不是文章作者，是的话传1不是传2
        var toRole = 1//是否是作者角色（对应文章作者) 该字段只有回复子评论的时候才取值
        var rechargeCount = 0
        var aiAccountStatus = 0//是否允许回复  1：可以回复 0：不可回复
    }
}
