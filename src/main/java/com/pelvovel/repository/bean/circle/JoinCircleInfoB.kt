/*
 * Holds the data shown for one circle before joining: pricing, admin, member, guest, book and
 * content lists, and a coupon. It also turns that pricing into display text. The price methods all
 * branch on type: 1 builds a price string, 0 gives the free label, and any other value gives an
 * empty string. For type 1, getFeeText, getRenewFeeText and getActivityFeeText each add the period
 * suffix from getFeeTypeStr, which maps feeType. The nested classes hold the list items and the
 * coupon that these fields refer to.
 */
package com.pelvovel.repository.bean.circle

import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.universalib.standard.BaseB

class JoinCircleInfoB : BaseB() {

    var activityFee: Double = 0.0
    var askContentCnt: String = ""
    var createByAgo: String = ""
    var applyJoin: Int = 0
    var bookList: MutableList<BookListBean>? = null
    var color: String? = null
    var contentCanPreview: Int = 0
    var contentCnt: String = ""
    var contentCntStr: String = ""
    var contentList: MutableList<PostItemB>? = null
    /**
     * When set, the after price of this coupon overrides both activityFee and fee in getFeeText.
     */
    var couponInfo: CouponInfoB? = null
    var createTime: Long = 0
    var dailyPrice: String? = null
    var fee: Double = 0.0
    var goodContentCnt: String = ""
    var feeType: Int = 0
    var gid: Int = 0
    var groupAdminActiveTime: String? = ""
    var groupAdminName: String? = null
    var groupAdminPhotoUrl: String? = null
    var groupAdminUid: Int = 0
    var groupInfoImgList2: ArrayList<GroupInfoImgList>? = null
    var guestList: ArrayList<UserInfoItemB>? = null
    var headerUrl: String? = null
    var intro: String? = null
    var inviterNickname: String = ""
    var inviterPhoto: String = ""
    var isHot: Int = 0
    var isPromptExpire: Int = 0
    var isWeixinMerchantId: Int = 0
    var joinForbidden: Int = 0
    var lastUpdateTime: Long = 0
    var lastUpdateTimeStr: String = ""
    var memberNum: String = ""
    var name: String = ""
    var needSign: Int = 0
    /**
     * Only the value 1 makes getFeeText show activityFee, and only when there is no coupon.
     */
    var openInviteCashback: Int = 0
    var renewFee: Double = 0.0
    /**
     * Decides which branch each price-text method takes: 1 for paid, 0 for free, anything else for
     * empty text.
     */
    var type: Int = 0
    var userInfoList: ArrayList<UserInfoItemB>? = null
    var userRole: Int = 0
    var doJoin: String = ""
    var hideMemberCount: String = ""


    /**
     * Chooses the price in this order: the coupon's after value, then activityFee if
     * openInviteCashback is 1, then fee. Doubles print through toString, so fee 99.0 with feeType
     * 2 and no coupon gives "99.0元/月". With needSuffix false it gives just "99.0".
     */
    fun getFeeText(needSuffix: Boolean = true): String {
        return when (type) {
            1 -> {

                buildString {
                    if (couponInfo != null)
                        append(couponInfo?.after.toString())
                    else if(openInviteCashback == 1)
                        append(activityFee.toString())
                    else
                        append(fee.toString())
                    if (needSuffix)
                        append("元/${getFeeTypeStr()}")
                }
            }
            0 -> {
                "免费"
            }
            else -> {
                ""
            }
        }
    }
    fun getRenewFeeText(): String {
        return when (type) {
            1 -> {
                buildString {
                    // toInt drops the fraction, so renewFee 29.9 with feeType 1 gives "29元/年".
                    append("${renewFee.toInt()}元")
                    append("/${getFeeTypeStr()}")
                }
            }
            0 -> {
                "免费"
            }
            else -> {
                ""
            }
        }
    }

    fun getActivityFeeText(): String {
        return when (type) {
            1 -> {
                buildString {
                    // Always prints two decimals, so activityFee 5.0 with feeType 2 gives
                    // "5.00元/月".
                    append(String.format("%.2f", activityFee))
                    append("元")
                    append("/${getFeeTypeStr()}")
                }
            }
            0 -> {
                "免费"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Same mapping as getFeeTypeStr, but year, month and quarter get a leading count of 1, for
     * example "1年" where the other gives "年".
     */
    fun getFeeTypeStrNew(): String {
        return when (feeType) {
            0 -> {
                "永久"
            }
            1 -> {
                "1年"
            }
            2 -> {
                "1月"
            }
            3 -> {
                "1季度"
            }
            4 -> {
                "半年"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Gives the period suffix for the three price methods. An unmapped feeType returns "", so the
     * paid text ends with a bare slash, such as "10.0元/".
     */
    fun getFeeTypeStr(): String {
        return when (feeType) {
            0 -> {
                "永久"
            }
            1 -> {
                "年"
            }
            2 -> {
                "月"
            }
            3 -> {
                "季度"
            }
            4 -> {
                "半年"
            }
            else -> {
                ""
            }
        }
    }


    class UserInfoItemB : BaseB() {
        var nickname: String = ""
        var photoUrl: String = ""
    }

    class BookListBean {
        var author: String? = null
        var bookId: String = ""
        var cover: String? = null
        var intro: String? = null
        var title: String? = null
        var openActivity: Int = 0
    }


    class CouponInfoB : BaseB() {
        /**
         * The discounted price that getFeeText shows in place of the regular fee.
         */
        var after: Double = 0.0
        var amount: Double = 0.0
        var before: Double = 0.0
        var couponId: Int = 0
        var couponNo: String = ""
        var couponType: Int = 0
        var couponTypeStr: String = ""
        var discount: String = ""
        var endTime: Long = 0
        var maxNum: Int = 0
        var startTime: Long = 0
        var status: Int = 0
        var useNum: Int = 0
    }

    class GroupInfoImgList : BaseB() {
        var height: Int = 0
        var width: Int = 0
        var url: String = ""
    }
}
