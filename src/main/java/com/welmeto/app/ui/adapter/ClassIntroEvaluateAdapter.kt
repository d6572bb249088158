/*
 * Shows reviews of a class with the author, a formatted time, the content and a like toggle.
 * Tapping the like area sends a request whose status is the opposite of the item's isLike. Only
 * when the request succeeds does refreshLikeStatus change the item and the row, so the view
 * changes only after the server accepts. The change is made on the item object itself, so a later
 * rebind shows the new state.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.view.View

import com.pelvovel.repository.bean.ClassDetailB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_03
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.pelvovel.universalib.origin.list.BaseRecyclerAdapter
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.utils.AnimHelper

import kotlinx.android.synthetic.main.list_class_intro_evaluate.view.*

class ClassIntroEvaluateAdapter(mContext: Context): BaseRecyclerAdapter<Any, ClassDetailB.BookComListBean>(mContext) {

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.run {
            iv_avatar.loadUrlByCircle(item.photoUrl)
            tv_username.text = item.nickname
            tv_time.text = " ${second2TimeFormat(item.time, DATE_FORMAT_TYPE_03)}"
            tv_content.text = item.content
            // A count of zero shows as empty text instead of "0".
            tv_like.text = if (item.likeCnt == 0) "" else item.likeCnt.toString()
            fl_like.isActivated = item.isLike == 1
            fl_like.setOnClickListener {
                likeCom(item, holder.itemView)
            }
        }
    }

    private fun likeCom(itemData: ClassDetailB.BookComListBean, itemView: View) {
        // The status is the wanted new state: isLike 1 sends 0 (unlike) and any other value sends
        // 1.
        val status = if (itemData.isLike == 1) 0 else 1
        val body = RequestBodyHelper()
                .addRaw("bookComId", itemData.bookComId)
                .addRaw("status", status)
                .builder()
        RepositoryFactory.remote().discover()
                .likeBookCom(body)
                .subscribe(object : OnRequestObserver<BaseB>() {
                    override fun onSucceed(result: BaseB?): Boolean {
                        // The status sent is passed on, so the local state matches what the
                        // request set.
                        refreshLikeStatus(itemData, itemView, status)
                        return true
                    }
                })
    }

    private fun refreshLikeStatus(
            itemData: ClassDetailB.BookComListBean,
            itemView: View,
            status: Int
    ) {
        // 赋值数据
        itemData.isLike = status
        // The count moves with the new state. For example, isLike 0 with likeCnt 3 gives status 1
        // and likeCnt 4; toggling again brings it back to 3.
        itemData.likeCnt = if (itemData.isLike == 1) itemData.likeCnt + 1 else itemData.likeCnt - 1
        // 刷新显示
        itemView.tv_like.text = if (itemData.likeCnt == 0) "" else itemData.likeCnt.toString()
        // The like animation gets the new like state and runs on the row view captured when it was
        // tapped.
        AnimHelper.startGoodAnim(itemView.fl_like, itemView.iv_like, itemData.isLike == 1)
    }

    override fun getItemLayoutRes(): Int {
        return R.layout.list_class_intro_evaluate
    }
}
