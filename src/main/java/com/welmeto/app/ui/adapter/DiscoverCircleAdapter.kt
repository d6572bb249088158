/*
 * Binds discover-page circle entries into a recycler list with a footer, and turns the footer tip
 * into a link to circle search once the base adapter's mState reaches TheEnd.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pelvovel.repository.bean.discover.DiscoverCircleB
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import com.welmeto.app.utils.UIHelper

class DiscoverCircleAdapter(mContext: Context) :
    BaseRecyclerWithFooterAdapter<Any, DiscoverCircleB>(mContext) {

    override fun getItemLayoutRes(): Int {
        return R.layout.list_discover_recommend_circle
    }

    /**
     * Fills one row from the DiscoverCircleB at this position: the header image (passing 6 to
     * loadUrlByRound), name, member count and intro.
     */
    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        getItem(position).apply {
            holder.itemView.apply {
                findViewById<ImageView>(R.id.iv_item).loadUrlByRound(headerUrl, 6)
                findViewById<TextView>(R.id.tv_circle_name).text = name
                // The separator and label are added here in code, so memberCntStr is shown exactly
                // as the bean holds it.
                findViewById<TextView>(R.id.tv_member_num).text = " | 成员 ${memberCntStr}"
                findViewById<TextView>(R.id.tv_circle_introduce).text = intro
            }
        }
    }

    override fun footerViewChange(holder: BaseRecyclerViewHolder) {
        super.footerViewChange(holder)
        // This runs after the base footer binding, so any text or listener that super gave tv_tip
        // is overwritten here for the current mState.
        when (mState) {
            State.TheEnd -> {
                holder.itemView.findViewById<TextView>(R.id.tv_tip)?.apply {
                    setText("更多圈子，请使用搜索功能")
                }
                holder.itemView.findViewById<TextView>(R.id.tv_tip)?.apply {
                    setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            UIHelper.gotoCircleSearchActivity(mContext)
                        }
                    })
                }
            }
            else -> {
                // Without this no-op listener, a footer rebound in another state would keep the
                // search listener set in the TheEnd branch; the safe call skips layouts that lack
                // tv_tip.
                holder.itemView.findViewById<TextView>(R.id.tv_tip)?.setOnClickListener { }
            }
        }

    }


}
