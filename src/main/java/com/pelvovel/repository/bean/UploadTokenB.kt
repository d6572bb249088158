/*
 * Holds upload credentials: a numeric type, the target bucket, a token and a domain.
 */
package com.pelvovel.repository.bean

import com.pelvovel.universalib.standard.BaseB

class UploadTokenB : BaseB() {

    var type: Int = 0
    var bucket: String = ""
    var token: String = ""
    var domain: String = ""
}
