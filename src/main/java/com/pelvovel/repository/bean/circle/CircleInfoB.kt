/*
 * Holds one circle's settings, membership and pricing fields, most of them integer codes that
 * start at zero. getFeeText builds price text from type and feeTypeStr, and it takes fee for
 * joining or renewFee for renewal. canComment combines commentAuthStatus with userRole, and
 * bgColor returns its stored value with a prefix.
 */
package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

class CircleInfoB : BaseB() {

    var gid = 0
    var type = 0
    var color: String = ""

    var headerUrl: String = ""
    var name: String = ""
    var intro: String = ""
    var memberCanView = 0
    var memberNum: String = ""
    var banShare = 0
    var warnId = 0
    var canSearch = 0
    var myNickname: String = ""
    var imStatus = 0
    var hasBook = 0

    var displayDailyPrices = 0
    /**
     * The private setter means only this class can assign createTime, while any caller can read
     * it.
     */
    var createTime = 0L
        private set
    var expireTime = 0L
    var joinedDays = 0
    var renewType = 0
    var newMemberReadLimit = 0
    var expiredMemberReadLimit = 0
    var joinVerify = 0
    var isPromptExpire = 0

    var expirePromptMsg: String = ""
    var expiredNewContentCnt = 0
    var joinTime = 0L
    var couponFlag = 0
    var couponInfo: CouponInfoB? = null
    var fee = 0.0
    var feeType = 0
    var renewFee = 0.0
    var isCommentDisplay = 0
    var disbandGroupStatus = 0
    var groupAdminUid = 0
    var groupAdminName: String? = null
    var groupAdminPhotoUrl: String = ""

    var rechargeTime = 0L
    var powerInfo: PowerInfoB? = null
    var groupInfoImgList2: ArrayList<JoinCircleInfoB.GroupInfoImgList>? = null
    var isTrial = 0
    var expiredDay = 0
    var userRole = 0
    var canMove = 0
    var contentCnt = 0
    var joinForbidden = 0
    var prohibitPrivateQuestion = 0
    var contentCanPreview = 0
    var contentReadnumHide = 0
    var commentAuthStatus = 0
    var postListType: PlateB? = null
    var expireDay: String = ""
    var gidStr: String = ""
    var canRecharge = 0
    var reportAuthStatus = 0
    var updateReportTime = 0
    var prohibitPublicQuestion = 0
    var userQuitTipsMsg: String = ""
    var fileDownloadStatus = 0
    var emptyResultStatus = 0
    var watermarkStatus = 0
    var copyStatus = 0
    var payCheck = 0
    var ownerSwitchStatus = 0
    var giftCardStatus = 0
    var giftCardFee = 0.0
    /**
     * Every read adds "FF" to the stored raw value, so the default reads as "FF424242". Assigning
     * "FF424242" back would read as "FFFF424242".
     */
    var bgColor = "424242"
        set(value) {
            field = value
        }
        get() {
            return "FF$field"
        }

    fun getJoinFeeText(): String {
        return getFeeText(fee.toString())
    }

    fun getRenewFeeText(): String {
        return getFeeText(renewFee.toString())
    }

    /**
     * The fee argument is used instead of the field. With type 1, fee 99.0 and feeType 1, it gives
     * "￥99.0元/年". Type 0 returns fixed text, and any other type gives "".
     */
    fun getFeeText(fee: String): String {
        if (type == 0) {
            return "免费"
        }
        return if (type == 1) {
            return "￥${fee}元" + feeTypeStr
        } else ""
    }

    /**
     * Codes 0 to 4 map to period suffixes. Any other feeType gives no suffix, so the text ends at
     * "元".
     */
    val feeTypeStr: String get() {
        return when (feeType) {
            0 -> "/永久"
            1 -> "/年"
            2 -> "/月"
            3 -> "/季度"
            4 -> "/半年"
            else -> ""
        }
    }

    var openInviteCashBack = 0
    var cashbackFee: String = ""
    var discountFee: String = ""
    var removeTrialDes: String = ""
    var userQuitTipsMsgList: ArrayList<String> = arrayListOf()

    var newMemberReadLimitDays: String = ""

    class GroupInfoImgList : BaseB() {
        var url: String = ""
        var height = 0
        var width = 0
    }

    /**
     * Status 0 allows everyone, status 1 allows only role 0, and status 2 allows roles 0 to 2.
     * Other combinations fail; for example, status 2 with role 3 returns false.
     */
    fun canComment(): Boolean {
        return if (commentAuthStatus == 0) {
            true
        } else if (commentAuthStatus == 1 && userRole == 0) {
            true
        } else if (commentAuthStatus == 2 && (userRole == 0 || userRole == 1 || userRole == 2)) {
            true
        } else {
            false
        }
    }
}
