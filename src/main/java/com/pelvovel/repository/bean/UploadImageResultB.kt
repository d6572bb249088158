/*
 * Holds the two urls returned for an uploaded image.
 */
package com.pelvovel.repository.bean

import com.pelvovel.universalib.standard.BaseB

class UploadImageResultB : BaseB() {
    var url: String = ""
    var downloadUrl: String = ""
}
