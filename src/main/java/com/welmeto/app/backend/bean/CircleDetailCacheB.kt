/*
 * A mutable bean holding circle info, plate, post and ask lists, the selected positions, paging
 * counters and list state. Its one method counts the folded posts at the head of the post list.
 */
package com.welmeto.app.backend.bean

import com.pelvovel.repository.bean.AskB
import com.pelvovel.repository.bean.circle.CircleInfoB
import com.pelvovel.repository.bean.circle.PlateB
import com.pelvovel.repository.bean.post.PostItemB
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter

class CircleDetailCacheB : BaseB() {

    var isToolLayoutExpand: Boolean = false
    var circleInfo: CircleInfoB? = null
    var plateList: ArrayList<PlateB>? = null

    var platePosition: Int = 0

    var postCnt: String = ""
    var postPosition: Int = 0
    var postList: ArrayList<PostItemB>? = null

    var page: Int = 0
    var totalCount: Int = 0
    var listState = BaseRecyclerWithFooterAdapter.State.Idle

    var askList: ArrayList<AskB>? = null

    // number of leading posts marked as folded (pinned to top)
    fun getTopPostSize(): Int {
        var size = 0
        val count = this.postList?.size ?: 0
        // Stops at the first post whose isFold is not 1, so [1,1,0,1] gives 2. A null list gives
        // 0.
        for (x in 0 until count) if (this.postList!![x].isFold == 1) size++ else return size
        return size
    }
}
