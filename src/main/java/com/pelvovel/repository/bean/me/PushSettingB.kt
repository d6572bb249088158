/*
 * Holds an interactPush int plus a nullable list of per-group entries, each with groupName,
 * pushStatus and gid.
 */
package com.pelvovel.repository.bean.me

import com.pelvovel.universalib.standard.BaseB

class PushSettingB : BaseB() {
    var interactPush = 0
    var newContentPush: List<NewContentPushBean>? = null
    class NewContentPushBean {
        var groupName: String? = null
        var pushStatus = 0
        var gid = 0
    }
}
