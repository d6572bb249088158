/*
 * Binds a list of class circles, showing each circle's avatar, name, member count and intro, and
 * opening that circle's detail page on tap. When the adapter is built with needBorder false, every
 * row's cl_root background is replaced by a white shape with 6dp rounded corners. Otherwise the
 * background from the layout is kept.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable

import com.pelvovel.repository.bean.ClassDetailB
import com.pelvovel.universalib.ktx.dip2px
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.welmeto.app.R
import com.welmeto.app.utils.UIHelper

import kotlinx.android.synthetic.main.list_class_circle.view.*

class ClassCircleAdapter(context: Context, val needBorder : Boolean = true): BaseRecyclerAdapter<Any, ClassDetailB.GroupListBean>(context) {

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.run {
            iv_avatar.loadUrlByCircle(item.header)
            tv_circle_name.text = item.name
            tv_circle_memeber.text = "${item.memberCnt}人已加入"
            tv_circle_desc.text = item.intro
            // Each bind sets a new listener, so a recycled row always opens the circle with its
            // current item's gid.
            setOnClickListener { UIHelper.gotoCircleDetailActivity(mContext, item.gid) }
            if (!needBorder){
                // dip2px turns 6dp into pixels for this screen's density. needBorder is fixed for
                // each adapter, so every row gets the same background.
                var drawable  = GradientDrawable()
                drawable.setColor(0xFFFFFFFF.toInt())
                drawable.cornerRadius = dip2px(mContext, 6f).toFloat()
                cl_root.background = drawable
            }
        }
    }

    override fun getItemLayoutRes(): Int {
        return R.layout.list_class_circle
    }
}
