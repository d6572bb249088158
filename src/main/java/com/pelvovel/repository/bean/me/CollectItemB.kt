/*
 * Data holder extending BaseB for a collected item. Most scalar fields have private setters, so
 * other code can read them but not reassign them. The list fields still accept additions, and
 * attachInfoList can also be replaced.
 */
package com.pelvovel.repository.bean.me

import com.pelvovel.repository.bean.AttachInfoB
import com.pelvovel.universalib.standard.BaseB

class CollectItemB : BaseB() {
    var cid: Int = 0
        private set
    var gid: Int = 0
        private set
    val groupName: String = ""
    val attachUrl: MutableList<String> = mutableListOf()
    var content: String? = null
        private set
    val nickname: String = ""
    val picList: List<String> = mutableListOf()
    /**
     * Nullable with a null default, unlike the Int fields, which default to 0.
     */
    var time: Long? = null
        private set
    var type: Int = 0
        private set
    var picStatus: Int = 0
        private set
    var attachStatus: Int = 0
        private set
    var isLongText: Int = 0
        private set
    //is represents product post
    var isProduct: Int = 0
        private set
    var productId: Int = 0
        private set
    var attachInfoList: ArrayList<AttachInfoB> = arrayListOf()
}
