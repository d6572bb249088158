package com.pelvovel.repository.bean.post

import com.pelvovel.repository.bean.AttachInfoB
import com.pelvovel.universalib.OriginAppData
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_00
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_10
import com.pelvovel.universalib.ktx.second2AllFormat
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.pelvovel.universalib.standard.BaseB

class PostItemB : BaseB() {

    var attachInfoList: ArrayList<AttachInfoB>? = null
    var attachStatus = 0//附件状态：1为上传
    var canGood = 0//帖子是否能设置精华：1可以设置 0不能设置
    var canReward = 0//是否能打赏
    var canTop = 0//帖子是否能置顶：1可以设置 0不能设置
    var cid = 0
    var comCnt = 0//评论数
    var comList: ArrayList<CommentB> = ArrayList()//评论列表
    var comLong = 0//评论是否为长评论
    var content = ""//内容
    var fee = 0f//红包金额
    var forwardContentInfo: ForwardDetailB? = null//转发内容
    var gid = 0
    var isAnonymous = 0//是否匿名发布
    var isCollect = 0// 是否收藏 0.未收藏 1.已收藏
    var isGood = 0//是否是精华帖 0非精华 1精华
    /**
     * A null value means the flag was absent and is not the same as 0. Callers must handle null
     * before comparing.
     */
    var isTop:Int? = null//是否是置顶帖 0非置顶 1置顶
    var isDel: Int = 0 //是否删除 0.未删除 1.已删除
    var isFold: Int? = null           //是否可以折叠评论
    var isLike = 0//是否点赞 0.未点赞 1已点赞
    var isLong = 0//长文字为1  短文字为0
    var isLongText=0//判断帖子的内容/转发的文字，是长文字还那段文字
    var isModify = 0//是否已编辑
    var isPersonal: Int = 0 //是否是个人分享 0.否，1是
    var isPaid = 0//是否支付过 0.未支付 1已支付
    var isProduct = 0//是否是商品帖 0不是 1是
    var isReward = 0//是否打赏 0.未打赏 1已打赏
    var isSound = 0//是否是语音帖：0不是 1是
    var likeCnt = 0//点赞数
    var likeList: ArrayList<LikeB> = ArrayList()//点赞列表
    var likeLong = 0//点赞列表是否为1是超过默认数
    var needOnlook: Int = 0     //是否需要付费观看 0不需要，1需要
    /**
     * The getter rewrites the stored value on every read, so code that reads nickname and assigns
     * it back will store the masked text. For an anonymous post, the author sees the stored name
     * followed by the anonymous marker, and everyone else sees only the anonymous label.
     */
    var nickname = ""//昵称，匿名帖对本人显示"昵称(已匿名)"，对他人显示"匿名"
        get() = if (isAnonymous == 1) {
            // The check compares the viewer against uid, so it depends on uid being set before
            // nickname is read. If uid is still 0, no real user will match.
            if (OriginAppData.context.getCurrentUserId() == uid) {
                "$field(已匿名)"
            } else {
                "匿名"
            }
        } else {
            field
        }
    var openOnlook: Int = 0     //打开观看付费帖 0不需要 1需要
    var openReward: Int = 0 //是否开通打赏
    var photoUrl = ""       //头像
    var picList: ArrayList<String> = ArrayList()
    var picStatus = 0//是否是0原图
    var productId = 0
    var productStatus = 0//是否商品关联状态 下架或审核中则为2 可以继续售卖为1
    /**
     * This is a String, not a number, so it can carry text that is already formatted.
     */
    var readCnt: String? = null//播放量/阅读量
    var replyContent = ""            //再次留言评论
    var replyNickname = ""           //再次留言昵称
    var replyPhotoUrl = ""           //再次留言头像
    var replyPicStatus: Int = 0//再次留言照片状态
    var replyRole: String? = null
    var replyStatus: Int = 0         //再次留言状态
    var replyUid: Int = 0            //再次留言id
    var rewardUserCnt = 0 //打赏人数
    var role = -1
    var rSmallPicInfoList: ArrayList<ImageUrl> =
        ArrayList()//解密后的小图 有可能是长图+混合图+正常图
    var rPicList: ArrayList<String> = ArrayList()//解密后的大图  有可能是长图+混合图+正常图

    var smallPicInfoList: ArrayList<ImageUrl> =
        ArrayList()//混合图片  有可能是长图+混合图+正常图
    var soundTime: Float = 0f //语音时长
    var soundUrl: String = ""   //语音链接
    var startGoodAnim = false//是否开始设置精华帖的动画
    /**
     * The value is in seconds, not milliseconds, and every time formatter below reads it as such.
     */
    var time: Long = 0      //发布时间（秒）
    var title = ""//标题
    var topicInfo: TopicInfo? = null // 和话题关联
    var ttsInfo: TtsInfoB? = null // TTS 信息
    var type = 0//类型
    var uid = 0
    var vitalityTime = 0L//活跃时间
    var onlookUserList: ArrayList<String> = ArrayList()    // 付费观看的用户头像
    var getOnlookFee: String = ""   // 获得的付费观看金额
    var rewardUserList: ArrayList<String> = ArrayList()    // 打赏人的头像
    var myRewardFee: String = ""    // 打赏的金额
    var getRewardFee: String = ""   // 获得的打赏金额
    var productFee: String = ""     //金额
    var attachUrl: ArrayList<String> = ArrayList()
    var groupName = ""
    /**
     * This uses the full date format. It appends the edited marker only when isModify is exactly
     * 1, so any other value counts as unedited.
     */
    val postTimeStr
        get() = second2AllFormat(time) + if (isModify == 1) {
            " 已编辑"
        } else {
            ""
        }

    /**
     * This is the short-format timestamp and follows the same edited-marker rule as postTimeStr.
     */
    fun getPostTimeSimpleStr(): String {
        return second2TimeFormat(time, DATE_FORMAT_TYPE_00) + if (isModify == 1) {
            " 已编辑"
        } else {
            ""
        }
    }

    /**
     * It appends the edited marker.
     */
    fun getPostShareTimeStr(): String {
        return second2TimeFormat(time, DATE_FORMAT_TYPE_10) + if (isModify == 1) {
            " 已编辑"
        } else {
            ""
        }
    }

    /**
     * This is the same format as getPostShareTimeStr but never appends the edited marker.
     */
    val postShareTimeStrForShare: String get() {
        return second2TimeFormat(time, DATE_FORMAT_TYPE_10)
    }

    class ImageUrl : BaseB() {
        var width = 0
        var height = 0
        var url: String = ""
        var isLongPic: Int = 0
    }

    class LikeB : BaseB() {
        var nickname: String? = null
        var uid: Int? = null
    }

    //评论
    class CommentB : BaseB() {
        var toNickname: String? = null    //被评论人昵称
        var comContent: String? = null    //评论内容
        var comid: Int? = null           //评论id
        var fromUid: String? = null      //评论人id
        var fromNickname: String? = null  //评论人昵称
        var toUid: String? = null         //被评论人id
        var parentId: String? = null     //被评论id
        var toRole: Int = 1
        var fromRole: Int = 1
        var comPicUrl: String? = null     //评论图片url
        var time: String? = null //评论时间
    }

    //话题
    class TopicInfo : BaseB() {
        var id = 0
        var name = ""
    }

    // TTS 信息
    class TtsInfoB {
        var ttsUrl: String? = null//tts url
        /**
         * The default is 0, but the value can still be set to null.
         */
        var duration: Int? = 0//音频时长
    }
}
