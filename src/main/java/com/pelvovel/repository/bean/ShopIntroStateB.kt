/*
 * Holds a wallet status and whether the mall is hidden, which it is by default.
 */
package com.pelvovel.repository.bean

import com.pelvovel.universalib.standard.BaseB

class ShopIntroStateB : BaseB() {
    var walletStatus = 0
    //0Show, 1Hide
    var hideMall = 1
}
