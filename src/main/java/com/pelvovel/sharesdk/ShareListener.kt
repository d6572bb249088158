/*
 * Callback that every ShareCenter share method attaches. A result or start event does nothing,
 * while an error or cancel shows a toast on the given Activity. The error toast includes the
 * Throwable's message.
 */
package com.pelvovel.sharesdk

import android.app.Activity

import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.pelvovel.universalib.ktx.toast

/**
 * 获取分享的回调
 */
class ShareListener(val activity: Activity) : UMShareListener {
    override fun onResult(platform: SHARE_MEDIA) {

    }

    override fun onStart(platform: SHARE_MEDIA) {

    }

    override fun onError(platform: SHARE_MEDIA, t: Throwable) {
        toast(activity, "分享失败 ${t.message}")
    }

    override fun onCancel(platform: SHARE_MEDIA) {
        toast(activity, "分享取消")
    }
}
