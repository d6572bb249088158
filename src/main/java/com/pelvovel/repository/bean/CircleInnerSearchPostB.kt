/*
 * Holds one in-circle search hit for a post as a data class whose fields are all nullable strings,
 * including flags, amounts and times.
 */
package com.pelvovel.repository.bean

/**
 * Every property defaults to null, so an instance can be built with no arguments and filled in
 * later; equals, hashCode and copy cover all 23 properties.
 */
data class CircleInnerSearchPostB(
    var attachStatus: String? = null,
    var cid: String? = null,
    var content: String? = null,
    var fee: String? = null,
    var guidance: String? = null,
    var isAnonymous: String? = null,
    var isGood: String? = null,
    var isLongText: String? = null,
    var isPaid: String? = null,
    var isProduct: String? = null,
    var isSound: String? = null,
    var nickname: String? = null,
    var picStatus: String? = null,
    var productId: String? = null,
    var replyContent: String? = null,
    var replyNickname: String? = null,
    var replyRole: String? = null,
    var role: String? = null,
    var searchResult: String? = null,//匹配到的信息结果
    var soundUrl: String? = null,
    var time: String? = null,
    var title: String? = null,
    var type: String? = null,
)
