package com.pelvovel.repository.bean

import com.pelvovel.universalib.standard.BaseB

/**
 * Fresh play URLs for audio attachments, matched to the play list by attachId.
 */
class UpdateAudioUrlB : BaseB() {
    var list: ArrayList<AttachInfoB>? = null
}
