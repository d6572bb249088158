/*
 * Carries out each action of the circle share dialog using a fixed url, title, description and
 * picture. It copies the link with a toast, shares through ShareCenter to WeChat friends, Moments
 * or Weibo, or opens the share-image screen.
 */
package com.welmeto.app.ui.activity

import com.umeng.socialize.bean.SHARE_MEDIA
import com.pelvovel.sharesdk.ShareCenter
import com.pelvovel.universalib.ktx.copyContent
import com.welmeto.app.utils.UIHelper
import com.welmeto.app.view.dialog.ShareCircleDialog

class CircleDetailShareActionListener(
    private val activity: CircleDetailActivity,
    private val url: String,
    private val title: String,
    private val desc: String,
    private val pic: String
) : ShareCircleDialog.OnShareActionListener {

    override fun copyLink() {
        activity.getContext().copyContent(url) {
            activity.showToast("已复制至剪贴板")
        }
    }

    override fun shareToFriend() {
        ShareCenter.shareWeb(activity, url, title, desc, pic, SHARE_MEDIA.WEIXIN)
    }

    override fun shareToCircle() {
        ShareCenter.shareWeb(activity, url, title, desc, pic, SHARE_MEDIA.WEIXIN_CIRCLE)
    }

    override fun shareToWeibo() {
        // Weibo text keeps at most 50 characters of the title
        val shareTitle = if (title.length > 50) {
            // A 60-character title becomes its first 50 characters followed by the ellipsis.
            title.substring(0, 50) + "……"
        } else {
            title
        }
        val shareContent = "#发现有价值的社群# $shareTitle @小红圈App"
        // Only the Weibo text uses the shortened title; the full title is still passed as the link
        // title.
        ShareCenter.shareWebWithText(activity, url, title, desc, pic, SHARE_MEDIA.SINA, shareContent)
    }

    override fun shareToGenerateImage() {
        // Throws if the activity's circleInfo is still null.
        UIHelper.gotoShareCircleActivity(activity.getContext(), activity.circleInfo!!)
    }


}
