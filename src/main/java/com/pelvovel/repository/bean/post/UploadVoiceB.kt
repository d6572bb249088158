package com.pelvovel.repository.bean.post

import com.pelvovel.universalib.standard.BaseB

class UploadVoiceB : BaseB() {
    var url: String? = null
    var downloadUrl: String? = null
}
