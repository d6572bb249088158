/*
 * Data class holding group name, nickname and photo URL, each defaulting empty.
 */
package com.pelvovel.repository.bean.post

import com.pelvovel.universalib.standard.BaseB

data class PublishListOthersHeaderB(
    var groupName: String = "",
    var nickname: String = "",
    var photoUrl: String = "",
) : BaseB()
