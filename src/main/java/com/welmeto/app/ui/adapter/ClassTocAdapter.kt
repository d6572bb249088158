/*
 * Shows the table of contents of a class, with the chapter count in a header row and each entry
 * indented by its depth. In trial mode each entry shows a lock or a preview tag. Entries with
 * children show an expand or collapse icon. A tap only flips that entry's isExpand and calls
 * expandListener; this adapter does not add or remove child rows itself.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.view.ViewGroup

import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R
import com.welmeto.app.ui.fragment.ClassTocFragment

import kotlinx.android.synthetic.main.list_class_toc.view.*
import kotlinx.android.synthetic.main.list_class_toc_header.view.*

class ClassTocAdapter(
        context: Context,
        val isTrial: Boolean
) : BaseRecyclerAdapter<Int, ClassTocFragment.TocItemB>(context) {

    // Called after an entry's isExpand flag is flipped. Rebuilding the visible list is left to
    // whoever sets it.
    var expandListener: (() -> Unit)? = null

    override fun getItemLayoutRes(): Int {
        return R.layout.list_class_toc
    }

    override fun getHeaderLayoutRes(): Int {
        return R.layout.list_class_toc_header
    }

    override fun headerViewChange(holder: BaseRecyclerViewHolder) {
        // headerData is the Int type argument of the adapter, shown as the total chapter count.
        holder.itemView.tv_toc_cnt.text = "共${headerData}章"
    }

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.run {
            navigation_textView.text = item.title
            // 增加margin左间距
            val param = ll_content.layoutParams as ViewGroup.MarginLayoutParams
            // The indent is 50 raw pixels per level, not dp. For example, depth 2 gives leftMargin
            // 100.
            param.leftMargin = item.depth * 50
            // 是否试读
            if (isTrial) {
                if (item.isTrialRead) {
                    iv_lock.gone()
                    tv_preview_tag.visible()
                    navigation_textView.setTextColor(0xFF000000.toInt())
                } else {
                    iv_lock.visible()
                    tv_preview_tag.gone()
                    navigation_textView.setTextColor(0xFF999999.toInt())
                }
            }
            // 显示展开还是关闭 or 占位
            if (item.childItemList.isEmpty()) {
                iv_expand.setImageDrawable(null)
                // An empty listener replaces any toggle left on a recycled row, so tapping a leaf
                // does nothing.
                setOnClickListener { }
            } else {
                // The icon reflects the flag as it was at bind time; it changes only when the row
                // is bound again.
                iv_expand.setImageResource(if (item.isExpand) R.drawable.ic_toc_expand else R.drawable.ic_toc_collapsing)
                setOnClickListener {
                    item.isExpand = !item.isExpand
                    expandListener?.invoke()
                }
            }
        }
    }

}
