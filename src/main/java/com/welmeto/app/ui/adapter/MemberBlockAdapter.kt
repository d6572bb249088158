package com.welmeto.app.ui.adapter

import android.content.Context
import com.pelvovel.repository.bean.circle.CircleInfoB

/**
 * Behaves as CircleMemberAdapter with the same arguments, except that its header layout resource
 * is reported as -1.
 */
class MemberBlockAdapter(
    mContext: Context,
    circleInfo: CircleInfoB,
    type: CircleMemberAdapter.Type
) : CircleMemberAdapter(mContext, circleInfo, type) {
    override fun getHeaderLayoutRes(): Int {
        return -1
    }
}
