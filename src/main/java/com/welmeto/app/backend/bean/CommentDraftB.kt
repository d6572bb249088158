/*
 * A mutable bean holding a comment's text and picture paths, all defaulting to empty strings.
 */
package com.welmeto.app.backend.bean

import com.pelvovel.universalib.standard.BaseB

class CommentDraftB : BaseB() {
    var content: String = ""
    var requestPicUrl: String = ""
    var requestLocalPicUrl: String = ""
    var localPicPath: String = ""
}
