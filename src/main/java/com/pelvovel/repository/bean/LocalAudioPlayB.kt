package com.pelvovel.repository.bean

import com.pelvovel.universalib.standard.BaseB

/**
 * One entry of the locally kept audio play list.
 */
class LocalAudioPlayB : BaseB()
