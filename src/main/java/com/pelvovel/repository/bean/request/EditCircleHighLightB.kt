/*
 * Immutable payload pairing a gid with image entries, each holding URL, width and height.
 */
package com.pelvovel.repository.bean.request

class EditCircleHighLightB(
    val gid: Int,
    val groupInfoImgList: ArrayList<ImageItemB>,
) {

    class ImageItemB(
        val url: String,
        val width: Int,
        val height: Int,
    )
}
