/*
 * Reply request with gid and cid, text, sound settings, reward flag and pictures; unset nullable
 * fields remain null.
 */
package com.pelvovel.repository.bean.request

import com.pelvovel.universalib.standard.BaseB

class AnswerRequestB : BaseB() {
    var gid = 0
    var cid = 0
    var reply: String? = null
    var isSound: String? = null
    var soundUrl: String? = null
    var openReward: String? = null
    var picList: List<String>? = null
}
