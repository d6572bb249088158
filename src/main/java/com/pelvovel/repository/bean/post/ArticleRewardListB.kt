/*
 * Wraps a nullable list of reward entries; null differs from empty.
 */
package com.pelvovel.repository.bean.post

import com.pelvovel.universalib.standard.BaseB

class ArticleRewardListB : BaseB() {
    var list: List<ArticleRewardItemB>? = null
}
