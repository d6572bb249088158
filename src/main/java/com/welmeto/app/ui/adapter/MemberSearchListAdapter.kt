/*
 * Lists circle member search results, showing each member's round avatar and nickname with the
 * current keyword highlighted in the name.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import com.pelvovel.repository.bean.SearchInCircleB
import com.pelvovel.universalib.ktx.dyeByKeyword
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.R
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import kotlinx.android.synthetic.main.list_circle_innner_search_member_item.view.*

class MemberSearchListAdapter(mContext: Context) :
    BaseRecyclerWithFooterAdapter<BaseB, SearchInCircleB.MemeberListBean>(mContext) {

    fun getKeyWord(): String {
        return keyWord
    }

    // This only affects rows bound afterwards; rows already on screen keep their old highlight
    // until they are rebound.
    fun setKeyWord(keyWord: String) {
        this.keyWord = keyWord
    }

    private var keyWord: String = ""

    override fun getItemLayoutRes(): Int {
        return R.layout.list_circle_innner_search_member_item
    }

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val data = getItem(position)
        holder.itemView.apply {
            iv_avatar.loadUrlByCircle(data.photoUrl)
            tv_name.text = data.nickname
            // Highlighting runs after the nickname is assigned to the same view, so each rebind
            // colors the keyword in this row's name with colorRed.
            tv_name.dyeByKeyword(keyWord, R.color.colorRed)
        }
    }
}
