/*
 * Holds one reward amount, kept as a string, empty by default.
 */
package com.pelvovel.repository.bean.post

import com.pelvovel.universalib.standard.BaseB

class RandomRewardPriceB : BaseB() {
    var amount = ""
}
