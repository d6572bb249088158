package com.pelvovel.repository.bean.request

import com.pelvovel.universalib.standard.BaseB

/**
 * Size information of one picture, kept index-aligned with picList.
 */
class PicInfoB : BaseB()
