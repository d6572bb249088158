/*
 * Wraps a backend reply as a string status, optional info text and typed data.
 */
package com.pelvovel.repository.bean.base

import com.pelvovel.universalib.standard.BaseB

/**
 *对后台包装结果
 */
open class NormalResponseB<T> : BaseB() {


    /**
     * status : 1
     * info :
     * data:{}
     */
    var status = "0"
    var info: String? = null
    var data: T? = null

}
