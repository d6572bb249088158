/*
 * Groups four integer status settings; unlike its neighbours it does not extend BaseB.
 */
package com.pelvovel.repository.bean.circle

class ContentProtectDataB {
    var copyStatus: Int = 0
    var fileDownloadtatus: Int = 0
    var watermarkStatus: Int = 0
    var banShare: Int = 0
}
