/*
 * Holds a reply's cid, its text and optional picture URLs; this class does not extend BaseB.
 */
package com.pelvovel.repository.bean.post

import java.util.ArrayList

class OriginReplyDataB {
    var cid = 0
    var reply: String = ""
    var picList: ArrayList<String>? = null
}
