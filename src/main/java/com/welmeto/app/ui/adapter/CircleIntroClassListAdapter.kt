/*
 * Binds each course of a circle into a row with cover, title, author and intro, and shows an
 * activity tag for some courses.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.pelvovel.repository.bean.circle.JoinCircleInfoB
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R

/**
 * 圈子内全部课程列表适配器
 */
class CircleIntroClassListAdapter(context: Context) :
    BaseRecyclerAdapter<Any, JoinCircleInfoB.BookListBean>(context) {
    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)

        holder.itemView.apply {
            // A null cover throws NullPointerException through !!, so every course must carry one;
            // the cover gets corner radius 4.
            findViewById<ImageView>(R.id.iv_cover).loadUrlByRound(item.cover!!, 4)
            findViewById<TextView>(R.id.tv_title).text = item.title
            findViewById<TextView>(R.id.tv_author).text = item.author
            findViewById<TextView>(R.id.tv_content).text = item.intro

            //是否开通活动
            if (item.openActivity == 1) {
                // Only openActivity 1 shows the tag. Each bind sets the tag both ways, so a
                // recycled row doesn't keep the previous course's tag.
                findViewById<TextView>(R.id.tv_activity_tag).visible()
            } else
                findViewById<TextView>(R.id.tv_activity_tag).gone()
        }
    }

    override fun getItemLayoutRes(): Int = R.layout.list_recommend_class
}
