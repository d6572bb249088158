/*
 * Edit-post request with string ids, content, a reward flag, and picture and attachment lists.
 */
package com.pelvovel.repository.bean.request

import com.pelvovel.universalib.standard.BaseB

class EditPostRequestB : BaseB() {
    var cid: String? = null
    var gid: String? = null
    var content: String? = null

    // 打赏：开启 1，关闭 0
    var openReward = 0

    var picList: ArrayList<String>? = null
    var attachList: ArrayList<String>? = null

    /**
     * Defaults to 1 unless the caller sets another value.
     */
    var plateId: Int = 1
}
