package com.pelvovel.repository.bean

import com.pelvovel.universalib.standard.BaseB

class WalletCompanyAccountB : BaseB() {
    var groupName: String? = null
    var companyName: String? = null
    var companyBalance: String? = null
}
