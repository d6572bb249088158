/*
 * Holds two nullable strings, myIm and forcerIm, both null until assigned.
 */
package com.pelvovel.repository.bean.circle

import com.pelvovel.universalib.standard.BaseB

class ChatInfoB : BaseB() {

    var myIm: String? = null
    var forcerIm: String? = null
}
