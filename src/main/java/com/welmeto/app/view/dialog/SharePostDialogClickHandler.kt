/*
 * Routes clicks in a share dialog by view id to publishing, sharing, post management, gift buying
 * or font settings. Share ids pass owner.share a lambda that calls the matching share listener
 * method. Management ids call the post listener with owner.postItem. Every branch, and any id
 * matching none, ends by dismissing owner.
 */
package com.welmeto.app.view.dialog

import android.app.Activity
import android.view.View
import com.welmeto.app.R
import com.welmeto.app.ui.dialog.FontSettingDialog
import com.welmeto.app.utils.UIHelper

internal class SharePostDialogClickHandler(private val owner: SharePostDialog) : (View) -> Unit {
    override fun invoke(it: View) {
        when (it.id) {
            R.id.tv_post_publish -> {
                // Publishing opens only if checkCommentPermission returns true; context must be an
                // Activity and circleInfoB and postItem non-null, or the !! throws.
                if (owner.checkCommentPermission()) {
                    UIHelper.gotoPublishActivity(
                        owner.context!! as Activity,
                        owner.circleInfoB!!,
                        owner.postItem!!
                    )
                }
            }
            R.id.tv_share_friend -> owner.share { owner.onShareActionListener?.shareToFriend(it) }
            R.id.tv_share_circle -> owner.share { owner.onShareActionListener?.shareToCircle(it) }
            R.id.tv_share_weibo -> owner.share { owner.onShareActionListener?.shareToWeibo(it) }
            R.id.tv_share_generate_image -> owner.share {
                owner.onShareActionListener?.shareToGenerateImage(
                    it
                )
            }
            R.id.tv_share_copy_link -> owner.share { owner.onShareActionListener?.copyLink(it) }
            // When onPostActionListener is null the safe call skips the whole call, including the
            // postItem!! check.
            R.id.tv_manage_delete -> { owner.onPostActionListener?.delete(owner.postItem!!) }
            R.id.tv_manage_top -> { owner.onPostActionListener?.top(owner.postItem!!) }
            R.id.tv_manage_select -> { owner.onPostActionListener?.select(owner.postItem!!) }
            R.id.tv_manage_collect -> { owner.onPostActionListener?.collect(owner.postItem!!) }
            R.id.tv_manage_change_topic -> { owner.onPostActionListener?.changeTopic(owner.postItem!!) }
            R.id.tv_manage_block -> { owner.onPostActionListener?.block(owner.postItem!!) }
            R.id.tv_manage_edit -> { owner.onPostActionListener?.edit(owner.postItem!!) }
            R.id.tv_buy_gift -> {
                UIHelper.gotoBuyGiftCardActivity(owner.context!!, owner.circleInfoB!!.gid)
            }
            R.id.tv_report -> { owner.onPostActionListener?.report(owner.postItem!!) }
            R.id.tv_font_size -> {
                // The dialog is dismissed before the font dialog opens; the dismiss after the when
                // still runs afterwards.
                owner.dismiss()
                FontSettingDialog().show(owner.context!!)
            }
        }

        owner.dismiss()
    }
}
