/*
 * Fills rows of recommended classes with a rounded cover, title, author and intro. An activity tag
 * is shown when openActivity is 1.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import com.pelvovel.repository.bean.discover.ClassListItemB
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import kotlinx.android.synthetic.main.list_recommend_class.view.*

class RecommendClassListAdapter(context: Context) : BaseRecyclerWithFooterAdapter<Any, ClassListItemB>(context) {

    override fun getItemLayoutRes(): Int {
        return R.layout.list_recommend_class
    }

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        val itemView = holder.itemView
        itemView.apply {
            // The non-null assertion throws if an item has no cover URL.
            iv_cover.loadUrlByRound(item.cover!!, 4)
            tv_title.text = item.title
            tv_author.text = item.author
            tv_content.text = item.intro

            // The else branch matters because recycled rows may still show the tag from an earlier
            // item.
            if (item.openActivity == 1) {
                tv_activity_tag.visible()
            } else {
                tv_activity_tag.gone()
            }

        }
    }

}
