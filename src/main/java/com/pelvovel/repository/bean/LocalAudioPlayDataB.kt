package com.pelvovel.repository.bean

import com.pelvovel.universalib.standard.BaseB

/**
 * Locally kept audio play state.
 */
class LocalAudioPlayDataB : BaseB()
