/*
 * Holds one circle's renewal data as mutable fields that default to 0 or null, plus two nested
 * holders for renewal pricing and join pricing. Callers must handle null nested objects, lists and
 * strings.
 */
package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

//圈子续费信息
class RenewInfoB : BaseB() {
    var gid = 0 //圈子id
    var couponFlag = 0 //优惠卷
    var couponInfo: CouponInfoB? = null
    var createTime: Long = 0 //续费时间
    var expireTime: Long = 0 //到期时间
    var groupName: String? = null
    var headerUrl: String? = null
    /**
     * The default 0 matches neither 1 nor 2, so an unset value counts as neither state.
     */
    var isPromptExpire = 0 //是否在提示期限内：1（是），2（否）
    var ownerNickname: String? = null //群主昵称
    var renewInfo: RenewInfoBean? = null //续费信息
    var color: String? = null //随机色
    /**
     * This also starts at 0, outside both listed types.
     */
    var renewType = 0//续费类型：1(老群修改为费用模局) 2（正常续费）
    var isWeixinMerchantId = 0 //是否存在微信商家id：0（不存在）1（存在）
    var myNickname: String? = null
    var notice: List<String>? = null
    var joinInfo: JoinInfoBean? = null

    class JoinInfoBean {
        var expireTime: Long = 0
        var fee: String? = null
        var perDayFee: String? = null
        var recommend /*0（不推荐）1（推荐） */ = 0
    }

    class RenewInfoBean {
        var canRenewDay: String? = null
        var expireTime: Long = 0
        var fee: String? = null
        var feeAmount: String? = null
        var feeUnit: String? = null
        var perDayFee: String? = null
        var recommend /*0（不推荐）1（推荐）*/ = 0
    }
}
