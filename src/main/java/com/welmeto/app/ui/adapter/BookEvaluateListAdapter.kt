/*
 * Shows book comments with avatar, nickname, time, text and like count, and lets the user toggle a
 * like from each row. A tap sends the opposite of the current like state to the discover
 * repository. Only when that request succeeds does refreshLikeStatus update the item's fields, the
 * count text and the like animation. A failed request leaves the row unchanged.
 */
package com.welmeto.app.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelvovel.repository.bean.discover.BookEvaluateB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.repository.net.core.RequestBodyHelper
import com.pelvovel.universalib.ktx.DATE_FORMAT_TYPE_03
import com.pelvovel.universalib.ktx.loadUrlByCircle
import com.pelvovel.universalib.ktx.second2TimeFormat
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.standard.BaseB
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import com.welmeto.app.utils.AnimHelper

class BookEvaluateListAdapter(context: Context) :
    BaseRecyclerWithFooterAdapter<Any, BookEvaluateB>(context) {
    override fun getItemLayoutRes(): Int {
        return R.layout.list_book_evaluate_list
    }

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val itemData = getItem(position)
        val itemView = holder.itemView
        val ivAvatar = itemView.findViewById<ImageView>(R.id.iv_avatar)
        ivAvatar.loadUrlByCircle(itemData.photoUrl)
        itemView.findViewById<TextView>(R.id.tv_username).text = itemData.nickname
        // A leading space separates the time from the preceding text in the layout.
        val time = " " + second2TimeFormat(
            itemData.time,
            DATE_FORMAT_TYPE_03
        )
        itemView.findViewById<TextView>(R.id.tv_time).text = time
        itemView.findViewById<TextView>(R.id.tv_content).text = itemData.content
        // A count of zero is shown as blank instead of "0".
        itemView.findViewById<TextView>(R.id.tv_like).text =
            if (itemData.likeCnt == 0) "" else itemData.likeCnt.toString()
        // The activated state of the like container tracks isLike == 1, so its drawable state
        // reflects whether the comment is liked.
        itemView.findViewById<LinearLayout>(R.id.fl_like).isActivated = itemData.isLike == 1
        itemView.findViewById<LinearLayout>(R.id.fl_like).setOnClickListener {
            likeCom(itemData, holder.itemView)
        }
    }

    private fun likeCom(itemData: BookEvaluateB, itemView: View) {
        // The status sent is the toggle of the current value, so 1 becomes 0 and any other value
        // becomes 1.
        val status = if (itemData.isLike == 1) 0 else 1
        val body = RequestBodyHelper()
            .addRaw("bookComId", itemData.bookComId)
            .addRaw("status", status)
            .builder()
        // Nothing local changes before the response arrives, so a second tap before success sends
        // the same status again.
        RepositoryFactory.remote()
            .discover()
            .likeBookCom(body)
            .subscribe(object : OnRequestObserver<BaseB>() {
                override fun onSucceed(result: BaseB?): Boolean {
                    refreshLikeStatus(itemData, itemView, status)
                    return true
                }
            })
    }

    private fun refreshLikeStatus(itemData: BookEvaluateB, itemView: View, status: Int) {
        // The count moves one step in the direction of the new state. For example, a count of 4
        // becomes 5 on liking and 3 on unliking, and the text then follows the zero-is-blank rule.
        itemData.isLike = status
        itemData.likeCnt = if (itemData.isLike == 1) itemData.likeCnt + 1 else itemData.likeCnt - 1
        itemView.findViewById<TextView>(R.id.tv_like).text =
            if (itemData.likeCnt == 0) "" else itemData.likeCnt.toString()
        // The like container and icon are animated, and the final flag indicates whether the
        // comment is now liked.
        AnimHelper.startGoodAnim(
            itemView.findViewById(R.id.fl_like),
            itemView.findViewById(R.id.iv_like),
            itemData.isLike == 1
        )
    }
}
