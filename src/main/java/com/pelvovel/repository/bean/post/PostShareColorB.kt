/*
 * Holds a nullable list of share color items, null until assigned.
 */
package com.pelvovel.repository.bean.post

import com.pelvovel.universalib.standard.BaseB

class PostShareColorB : BaseB() {
    var list: ArrayList<PostShareColorItemB>? = null
}
