/*
 * Lists MsgAQB search results, showing each entry's search content with the keyword highlighted
 * and its createTime formatted as a date string.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import com.pelvovel.repository.bean.message.MsgAQB
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_03
import com.pelvovel.universalib.ktx.dyeByKeyword
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.R
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import kotlinx.android.synthetic.main.list_my_answer_search.view.*

class MyAnswerSearchAdapter(mContext: Context) : BaseRecyclerWithFooterAdapter<BaseB, MsgAQB>(mContext) {

    fun getKeyWord(): String {
        return keyWord
    }

    // This changes only rows bound later, so the list must be rebound after it for the new
    // highlight to show.
    fun setKeyWord(keyWord: String) {
        this.keyWord = keyWord
    }

    private var keyWord: String = ""

    override fun getItemLayoutRes(): Int {
        return R.layout.list_my_answer_search
    }

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val data = getItem(position)
        holder.itemView.apply {
            tv_content.text = data.searchContent
            tv_content.dyeByKeyword(keyWord, R.color.colorRed)
            // createTime goes through second2TimeFormat, so it is read as seconds, and it is shown
            // in DATE_FORMAT_TYPE_03.
            tv_remark.text = data.createTime.second2TimeFormat(DATE_FORMAT_TYPE_03).toString()

            tv_content.setOnClickListener {
                // Only the content text is clickable, and the position passed to onItemClick is
                // the one captured when the row was bound.
                onItemClick?.invoke(data, position)
            }

        }
    }
}
