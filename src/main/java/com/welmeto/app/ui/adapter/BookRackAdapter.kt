/*
 * Shows a user's bookshelf in a footer-capable list, where each row has a cover, title, author,
 * chapter count and a status tag, plus a "more" icon that opens a bottom menu. The menu's choice
 * goes through oprationAction. Pinning goes straight to BookActionListener. Removing asks for
 * confirmation first, then calls the listener. Sharing first fetches basic book info from the
 * remote repository and then opens a share dialog offering copy-link, WeChat, Moments and evaluate
 * actions. The adapter never edits its own items; any list change is left to the listener.
 */
package com.welmeto.app.ui.adapter

import android.app.Activity
import android.content.Context
import com.umeng.socialize.bean.SHARE_MEDIA
import com.pelvovel.repository.bean.discover.BookBasicInfoB
import com.pelvovel.repository.bean.discover.BookRackItemB
import com.pelvovel.repository.core.RepositoryFactory
import com.pelvovel.sharesdk.ShareCenter
import com.pelvovel.universalib.ktx.copyContent
import com.pelvovel.universalib.ktx.gone
import com.pelvovel.universalib.ktx.loadUrlByRound
import com.pelvovel.universalib.ktx.toast
import com.pelvovel.universalib.ktx.visible
import com.pelvovel.universalib.origin.list.BaseRecyclerViewHolder
import com.pelvovel.universalib.origin.view.dialog.BaseDialog
import com.welmeto.app.R
import com.welmeto.app.backend.observer.OnRequestObserver
import com.welmeto.app.origin.list.BaseRecyclerWithFooterAdapter
import com.welmeto.app.origin.view.BaseViewActivity
import com.welmeto.app.ui.dialog.BookShareDialog
import com.welmeto.app.ui.dialog.BottomOprationDialog
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.utils.WebStatics
import com.welmeto.app.view.dialog.TwoBtnDialog
import kotlinx.android.synthetic.main.list_book_rack.view.*

class BookRackAdapter(mContext: Context) : BaseRecyclerWithFooterAdapter<Any, BookRackItemB>(mContext) {

    // If no listener is set, the pin and remove actions silently do nothing because of the safe
    // calls.
    var bookActionListener : BookActionListener? = null

    override fun itemViewChange(holder: BaseRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.apply {
            iv_cover.loadUrlByRound(item.cover, 4)
            // The order decides which tag wins: a row with gainType 0 and isFinish 1 shows the
            // trial tag, not the finished one. The else branch hides the tag so a recycled row
            // does not keep the previous book's tag.
            when {
                item.gainType == 0 -> {
                    tv_trial_tag.text = "试读"
                    tv_trial_tag.visible()
                }
                item.isFinish == 1 -> {
                    tv_trial_tag.text = "读完"
                    tv_trial_tag.visible()
                }
                else -> {
                    tv_trial_tag.gone()
                }
            }

            tv_book_name.text = item.title
            tv_author.text = item.author
            tv_chapter_cnt.text = item.chapterCnt
            iv_more.setOnClickListener {
                // These label strings must match the cases in oprationAction exactly; changing one
                // here alone makes that option do nothing.
                BottomOprationDialog.newInstance(arrayListOf("置顶","分享","移除")){ str->
                    oprationAction(str, item, position)
                }.show(mContext)
            }
        }
    }

    // Handles the action picked in the bottom operation dialog
    private fun oprationAction(str: String, item: BookRackItemB, position: Int) {
        // The position passed along is the one captured when the row was bound.
        when (str) {
            "置顶"->{
                bookActionListener?.topBook(item, position)
            }
            "分享"->{
                getBookBasicInfo(item.bookId)
            }
            "移除"->{
                showDeleteDialog(item, position)
            }
        }
    }

    private fun showDeleteDialog(item: BookRackItemB, position: Int) {
        TwoBtnDialog().apply {
            transmit("提示", "是否移除这本专栏")
            negativeBtn("取消")
            positiveBtn("删除")
            setOnDialogButtonListener_2(object : BaseDialog.OnDialogButtonListener {
                override fun onNegative(dialog: BaseDialog) {
                    super.onNegative(dialog)
                }

                override fun onPositive(dialog: BaseDialog) {
                    // Only the positive button forwards the removal; cancelling leaves the
                    // listener untouched.
                    bookActionListener?.deleteBook(item, position)
                }
            })
        }
            .show(mContext)
    }

    private fun getBookBasicInfo(bookId: String) {
        // The share dialog opens only after this request reports success, so nothing appears if it
        // fails.
        RepositoryFactory.remote().discover().getClassBasicInfo(bookId).subscribe(object : OnRequestObserver<BookBasicInfoB>(mContext as BaseViewActivity) {
            override fun onSucceed(result: BookBasicInfoB?): Boolean {
                showShareDialog(result!!)
                return true
            }
        })
    }

    private fun showShareDialog(bookBasicInfo: BookBasicInfoB) {
        // The share link uses the fetched info's bookId, not the row item's id.
        val bookSharePage = WebStatics.getBookSharePage(bookBasicInfo.bookId.toString())
        val title = "小红圈专栏 | "+bookBasicInfo.title
        // A missing cover or intro is replaced with an empty string before sharing.
        val cover = bookBasicInfo.cover ?: ""
        val desc = bookBasicInfo.intro ?: ""
        BookShareDialog.newInstance(bookBasicInfo).apply {
            onShareActionListener = object : BookShareDialog.OnShareActionListener{
                override fun copyLink() {
                    // The toast is shown from the callback, after the link has been copied.
                    context?.copyContent(bookSharePage){
                        toast(context, "已复制至剪贴板")
                    }
                }

                override fun shareWx() {
                    // The WeChat and Moments actions pass identical arguments except for the
                    // target platform.
                    ShareCenter.shareWeb(context as Activity,bookSharePage, title, desc, cover, SHARE_MEDIA.WEIXIN)
                }

                override fun shareWxCircle() {
                    ShareCenter.shareWeb(context as Activity,bookSharePage, title, desc, cover, SHARE_MEDIA.WEIXIN_CIRCLE)
                }

                override fun evaluate() {
                    // Both the id and the whole fetched info object are handed to the evaluation
                    // screen.
                    UIHelper.gotoPublishClassEvaluateActivity(context!!, bookBasicInfo.bookId,bookBasicInfo)
                }
            }
        }.show(mContext)
    }

    override fun getItemLayoutRes(): Int {
        return R.layout.list_book_rack
    }

    interface BookActionListener{
        fun deleteBook(item: BookRackItemB, position: Int)
        fun topBook(item: BookRackItemB, position: Int)
    }
}
